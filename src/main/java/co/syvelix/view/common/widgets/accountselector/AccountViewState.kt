/*
 * Display flags for one account; availableAmount is set only when the account is active.
 */
package co.syvelix.view.common.widgets.accountselector

data class AccountViewState(
    val isUIEnabled: Boolean,
    val isAccountLocked: Boolean,
    val isAccountOverdue: Boolean,
    val isAccountActive: Boolean,
    val isSelectedByDefault: Boolean,
    val availableAmount: Double?
)
