/*
 * Reacts to the outcome of an MFA check in the shop browser: success opens the card dialog, an
 * error posts a snackbar message, and completion dismisses the loading indicator. All UI work goes
 * through the fragment held by the provider, reaching its navigation subjects and view models.
 */
package co.syvelix.view.shop.browser

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.util.MarketingEvent
import co.syvelix.util.logEvent
import co.syvelix.util.logMarketingEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.view.mfa.NoAccountMfaThrowable
import co.syvelix.view.shop.vcn.hasValueAndNotEmpty
import java.net.ConnectException

class ShopsMfaVerificationHandler(val provider : MfaHandlerProvider) : MFAVerificationHandler {

    /**
     * Both branches show the same card dialog and differ only in analytics: an existing single
     * card logs a view, otherwise purchase-start, payment-info and initial generation events are
     * logged.
     */
    override fun onVerified(productType: ProductType) {
        val showCardDialog = ShowCardDialogAction(this)
        if(provider.fragment.virtualCardViewModel.singleCardSubject.hasValueAndNotEmpty()){
            provider.fragment.logEvent(action = "View card")
            showCardDialog.invoke()
        } else {
            provider.fragment.logEvent(action = "Pay with Zip")
            logMarketingEvent(MarketingEvent.INITIATE_PURCHASE)
            provider.fragment.logEvent(action = "initial_VCN_generation")
            logMarketingEvent(MarketingEvent.ADD_PAYMENT_INFO)
            showCardDialog.invoke()
        }
    }

    override fun onError(t: Throwable?) {
        // A missing-account throwable and a connection failure get specific messages; null or any
        // other throwable falls back to the generic error.
        val messageId = when (t) {
            is NoAccountMfaThrowable -> R.string.shop_anywhere_no_account_error
            is ConnectException -> R.string.shop_anywhere_pay_now_network_message
            else -> R.string.shop_anywhere_pay_now_generic_error
        }
        provider.fragment.nav.messageSnackbarSubject.onNext(SnackbarMessage(messageId))
        // Only a non-null throwable is logged as non-fatal; the snackbar is posted either way.
        t?.let { it.logNonFatalException() }
    }

    override fun onCheckCompleted() {
        provider.fragment.nav.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
    }
}
