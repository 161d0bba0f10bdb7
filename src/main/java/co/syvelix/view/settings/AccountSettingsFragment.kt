/*
 * Shows a product's account settings screen, decides which options are visible, and turns button
 * taps into navigation events. On start, it combines the product's CLI flag stream with the
 * product's visible account from WalletRepository to show or hide the limit-increase option. It
 * reads the close-account experiment flag for that option's visibility. Taps go to nav's product
 * web view subject or to the parent-scoped accountNav. The product must be set, as newInstance
 * does, before the title, tracking name or account lookups read it.
 */
package co.syvelix.view.settings

import android.view.View
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class AccountSettingsFragment : AbstractSettingsFragment<AccountSettingsFragment>(), AccountSettingsUi by AccountSettingsUiImpl() {
    override val trackingPageName: String = "account_setting"
    override val trackingAccountName: String get() = product.trackingName

    /**
     * Backed by FragmentArgumentDelegate; newInstance assigns it right after construction.
     */
    var product: ProductType by FragmentArgumentDelegate()

    private fun getAccountForProduct(): Observable<Account> = walletRepository.visibleAccountForProduct(product)

    override val pageTitle: Int get() = product.labelRes

    override fun onStart() {
        super.onStart()

        // The limit increase option needs both the product's CLI flag and an increase status on the account
        val showChangeCLISetting =
            Observables.combineLatest(
                product.cliEnabledEvents,
                getAccountForProduct().map { it.displayCreditLimitIncreaseStatus != null }
            ) { event, status -> event && status }

        // ZIP_PAY always shows the increase option. For other products, a CLI flag of true with no
        // increase status combines to false, so both views become GONE. combineLatest emits
        // nothing until both sources have emitted, so the views keep their layout visibility until
        // then.
        lifecycleSubscribe(showChangeCLISetting, {
            listOf(increaseLimitTV, increaseLimitDivider).forEach { view ->
                view.visibility = if (it || product == ProductType.ZIP_PAY) View.VISIBLE else View.GONE
            }
        })

        // Checked once per onStart, so a flag change only shows after the next start.
        closeAccountTV.visibility = if (experimentsManager.isFeatureEnabled(FeatureType.CLOSE_ACCOUNT)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        closeAccountDivider.visibility = if (experimentsManager.isFeatureEnabled(FeatureType.CLOSE_ACCOUNT)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // take(1) makes each tap use the current account once, instead of staying subscribed and
        // navigating again on every later account update. Both buttons' taps merge into one stream
        // of destination types.
        val accountObject = increaseLimitTV.clicks()
            .flatMap {
                getAccountForProduct().take(1)
                    .map { account ->
                        account.creditLimitIncreaseTarget
                    }
            }
            .mergeWith(changePaymentMethodTV.clicks()
                .map {
                    WebViewNavItemType.PAYMENT_METHODS
                })

        // throttle() wraps the merged stream, so it covers taps on both buttons together.
        lifecycleSubscribe(accountObject.throttle(),
            {
                logEvent(
                    section = "product",
                    label = it.trackingName
                )
                // Pairs the fixed product with the tapped destination type.
                nav.productWebViewNavigationSubject.onNext(
                    WebViewNavParams(
                        product,
                        it
                    )
                )
            })

        lifecycleSubscribe(
            closeAccountTV.trackedClicks(),
            {
                val closeAccountWebFragment =
                    ZipBasicNativeWebFragment.getInstance(requireContext().getString(R.string.account_close_account_url))
                accountNav.fragmentSubject.onNext(closeAccountWebFragment)
            }
        )
    }

    // Shared with the parent fragment's screens, keyed by the parent fragment's class name
    private val accountNav: NavigationViewModel by lazy {
        // lazy delays requireParentFragment until first use, which happens on a click. Keying by
        // the parent's class name returns the instance that other callers using the same key get.
        getSharedViewModel<NavigationViewModel>(name = requireParentFragment().javaClass.name)
    }
    private val walletRepository: WalletRepository by inject()
    private val experimentsManager: ExperimentsManager by inject()

    companion object {
        fun newInstance(product: ProductType): AccountSettingsFragment {
            return AccountSettingsFragment().apply {
                this.product = product
            }
        }
    }
}
