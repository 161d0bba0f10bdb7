package co.syvelix.view.common

/**
 * Whether or not we can actually use the payment functionality of this account.
 * Returns false if [spent] is zero.
 */
fun AccountUiState.isPaymentEnabled(): Boolean {
    // If the spent for this account is
    // 0 then payment is disabled.
    return balance.spent > 0
}
