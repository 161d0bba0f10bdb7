/*
 * Enumerates seven notification states, with NONE meaning no notification applies.
 */
package co.syvelix.view.tapandzip.management

enum class TapAndZipNotificationState {
    ADD_TO_WALLET,
    READY_FOR_CHECKOUT,
    VERIFICATION_REQUIRED,
    ARREARS,
    NFD,
    NFD_VERIFY,
    NONE
}
