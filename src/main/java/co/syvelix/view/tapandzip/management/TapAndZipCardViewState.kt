/*
 * Enumerates three card states: awaiting activation, activated or locked.
 */
package co.syvelix.view.tapandzip.management

enum class TapAndZipCardViewState {
    READY_FOR_ACTIVATION,
    CARD_ACTIVATED,
    CARD_LOCKED
}
