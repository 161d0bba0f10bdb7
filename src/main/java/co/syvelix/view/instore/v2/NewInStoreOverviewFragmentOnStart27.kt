/*
 * Starts account verification for a product type and then either opens the QR screen or reports
 * why it could not. On success it launches the QR flow for the type it was invoked with. On error
 * it clears the view model's pending QR navigation type and pushes one snackbar message onto the
 * navigation subject, chosen by the class of the error.
 */
package co.syvelix.view.instore.v2

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.view.mfa.NoAccountMfaThrowable

import java.net.ConnectException

internal class NewInStoreOverviewFragmentOnStart27(private val fragment: NewInStoreOverviewFragment) : Function1<ProductType, Unit> {
    override fun invoke(type: ProductType) {
        fragment.mfa.verifyAccount(type, object : MFAVerificationHandler {
            override fun onVerified(productType: ProductType) {
                // Launch with the type that started the verification
                fragment.launchQr(type)
            }

            override fun onError(t: Throwable) {
                // The pending type is cleared so that no QR navigation stays queued after a failed
                // check.
                fragment.newInStoreViewModel.latestQrNavigationProductType = null
                val messageSnackbarSubject = fragment.nav.messageSnackbarSubject
                // Only NoAccountMfaThrowable and ConnectException get specific messages, and any
                // other throwable, including other IO errors, gets the generic one.
                when (t) {
                    is NoAccountMfaThrowable ->
                        messageSnackbarSubject.onNext(SnackbarMessage(R.string.shop_anywhere_no_account_error))
                    is ConnectException ->
                        messageSnackbarSubject.onNext(SnackbarMessage(R.string.snackbar_network_error_message))
                    else ->
                        messageSnackbarSubject.onNext(SnackbarMessage(R.string.shop_anywhere_pay_now_generic_error))
                }
            }

            // Completion needs no action because both outcomes are handled in the two callbacks
            // above.
            override fun onCheckCompleted() {}
        })
    }
}
