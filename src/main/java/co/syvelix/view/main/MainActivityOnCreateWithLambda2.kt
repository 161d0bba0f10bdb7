/*
 * Handles a web-view navigation request in MainActivity with a coroutine. The coroutine asks the
 * navigation model to create the product's wallet web view and waits pageDelay. It then gives the
 * matching WalletViewModel either a direct web-view request or a wallet-page navigation, and last
 * asks for that product's web-view fragment to be shown.
 */
package co.syvelix.view.main

import co.syvelix.data.model.webview.WebViewNavItem
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.home.wallet.WalletViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModelByClass
import org.koin.core.parameter.emptyParameterDefinition

internal class MainActivityOnCreateWithLambda2(private val model: NavigationViewModel, private val activity: MainActivity) : Function1<Pair<WebViewNavParams, List<WebViewNavItem>>, Unit> {
    override fun invoke(it: Pair<WebViewNavParams, List<WebViewNavItem>>) {
        activity.launch {
            val (productType, walletItem, pageDelay, viewRequest) = it.first
            // Creation is requested first, and pageDelay then passes before the view model is
            // looked up.
            model.createWalletWebviewSubject.onNext(listOf(productType))
            delay(pageDelay)
            // Wallet view model keyed by the product's fragment tag
            val walletViewModel = activity.getViewModelByClass(
                WalletViewModel::class,
                activity.getFragmentTag(productType),
                null,
                null,
                emptyParameterDefinition()
            )
            // A non-null viewRequest takes precedence. Otherwise the pair's list of nav items
            // navigates to walletItem within the wallet view model's scope.
            if (viewRequest != null) {
                walletViewModel.webViewRequestSubject.onNext(viewRequest)
            } else {
                with(walletViewModel) { it.second.navigateToWalletPage(productType, walletItem) }
            }
            // Emitted last, after the wallet view model has its request or navigation.
            model.showProductWebViewFragmentSubject.onNext(productType)
        }
    }
}
