/*
 * Reports the chosen Account to a listener, or that selection was cancelled.
 */
package co.syvelix.view.common.widgets.accountselector

import co.syvelix.data.model.service.wallet.Account

interface Callback {
    fun onAccountSelected(account: Account)
    fun onSelectionCancelled()
}
