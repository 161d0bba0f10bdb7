/*
 * Builds a new MFAVerificationHandler on each invoke. On success it opens the fragment's single
 * use card experience. On failure it maps the error type to a snackbar message on the fragment's
 * navigator and logs any non-null throwable.
 */
package co.syvelix.view.tapandzip.management

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.util.logNonFatalException
import co.syvelix.view.mfa.NoAccountMfaThrowable
import java.net.ConnectException

/**
 * Creates the MFA handler that shows the single use card flow once verified.
 */
internal class SingleUseCardMfaHandlerFactory(
    private val fragment: TapAndZipCardManagementFragment
) : () -> MFAVerificationHandler {
    override fun invoke(): MFAVerificationHandler {
        return object : MFAVerificationHandler {
            override fun onVerified(productType: ProductType?) {
                fragment.showSingleCardGenerationExperience()
            }

            override fun onError(t: Throwable?) {
                // For example, a ConnectException maps to the network message, while a null t
                // fails every type check and falls to the generic error.
                val messageRes = when (t) {
                    is NoAccountMfaThrowable -> R.string.shop_anywhere_no_account_error
                    is ConnectException -> R.string.shop_anywhere_pay_now_network_message
                    else -> R.string.shop_anywhere_pay_now_generic_error
                }
                fragment.nav.messageSnackbarSubject.onNext(SnackbarMessage(messageRes))
                // A null error still shows the generic snackbar but is not logged.
                if (t != null) {
                    logNonFatalException(t)
                }
            }

            /**
             * Completion needs no action; only onVerified and onError drive the UI.
             */
            override fun onCheckCompleted() {}
        }
    }
}
