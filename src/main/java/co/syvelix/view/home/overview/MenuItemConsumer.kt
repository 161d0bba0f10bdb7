/*
 * Turns a selected menu item into a navigation event for the owner's product and sends it to the
 * owner's uiEvents: the change-payment-method item opens the wallet web view on payment methods,
 * and the credit-limit-increase item opens that flow.
 */
package co.syvelix.view.home.overview

import android.view.MenuItem

import co.syvelix.R
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.view.common.CliNavEvent
import co.syvelix.view.common.UiEvent
import co.syvelix.view.common.WalletNavEvent

import io.reactivex.functions.Consumer

internal class MenuItemConsumer(private val contentTopInset: Int,
                                private val owner: ProductOverviewUiImpl
) : Consumer<MenuItem> {
    override fun accept(menuItem: MenuItem) {
        // Any other item id throws IllegalArgumentException.
        val event: UiEvent =
                when (menuItem.itemId) {
                    R.id.menu_item_change_payment_method ->
                        WalletNavEvent(owner.product,
                                WebViewNavItemType.PAYMENT_METHODS)
                    R.id.menu_item_credit_limit_increase ->
                        CliNavEvent(owner.product)
                    else -> throw IllegalArgumentException()
                }

        owner.uiEvents.accept(event)
    }
}
