/*
 * Decides how a wallet deep link reaches its web view nav item once the user's product types are
 * known. A given target product type redirects at once. More than one account opens an account
 * selector, and the chosen account then redirects. Otherwise the whole collection, which may hold
 * one entry or none, is passed on. Every redirect goes through the helper's redirectWebViewNavItem
 * extension on the activity.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.view.common.widgets.accountselector.AccountSelectorDialogFragment
import co.syvelix.view.common.widgets.accountselector.AccountSelectorViewModel.ActionType
import co.syvelix.view.common.widgets.accountselector.Callback

class WalletDeepLinkCollectionHandler(
    private val targetWebNav: WebViewNavItemType?,
    private val targetProductType: ProductType?,
    private val helper: MainActivityDeeplinkHelperImpl,
    private val mainActivity: MainActivity
) : Function1<Collection<ProductType>, Unit> {
    override fun invoke(accounts: Collection<ProductType>) {
        // The selector mode follows the target nav item: for example, BILLS gives TRANSACTIONAL,
        // and null or any unlisted item gives MANAGE.
        val mode = when (targetWebNav) {
            WebViewNavItemType.BILLS, WebViewNavItemType.LIMIT_INCREASE -> ActionType.TRANSACTIONAL
            WebViewNavItemType.SCHEDULED_PAYMENTS -> ActionType.SCHEDULED
            else -> ActionType.MANAGE
        }
        when {
            // A known product type takes precedence over the account count, so the selector is
            // never shown in this case.
            targetProductType != null ->
                with(helper) { mainActivity.redirectWebViewNavItem(targetWebNav, listOf(targetProductType)) }

            // more than one account, show account selection
            accounts.size > 1 -> mainActivity.navModel.dialogFragmentSubject.onNext(
                AccountSelectorDialogFragment.newInstance(mode, object : Callback {
                    override fun onAccountSelected(account: Account) {
                        // The chosen account's product type replaces the collection, so the
                        // redirect receives exactly one type.
                        with(helper) { mainActivity.redirectWebViewNavItem(targetWebNav, listOf(account.productType)) }
                    }

                    override fun onSelectionCancelled() {
                        // nothing to do here
                    }
                })
            )
            // one account, go directly to WebView Nav Item
            else -> with(helper) { mainActivity.redirectWebViewNavItem(targetWebNav, accounts) }
        }
    }
}
