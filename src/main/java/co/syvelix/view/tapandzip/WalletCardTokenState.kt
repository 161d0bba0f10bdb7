/*
 * Lists the states a card's wallet token can be in, from absent to active.
 */
package co.syvelix.view.tapandzip

enum class WalletCardTokenState {
    NOT_IN_WALLET,
    NEEDS_VERIFICATION,
    PENDING,
    SUSPENDED,
    ACTIVE
}
