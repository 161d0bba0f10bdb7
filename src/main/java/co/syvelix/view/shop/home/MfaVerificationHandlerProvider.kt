/*
 * Creates, on each call, an MFA verification handler tied to ShopHomeFragment. Success starts card
 * generation, errors post a snackbar message, and a completed check dismisses the loading
 * indicator through the fragment's nav subjects.
 */
package co.syvelix.view.shop.home

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.util.logNonFatalException
import co.syvelix.view.mfa.NoAccountMfaThrowable
import java.net.ConnectException

/** Provides the verification handler for MFA */
internal class MfaVerificationHandlerProvider(private val fragment: ShopHomeFragment) :
  () -> MFAVerificationHandler {

  override fun invoke() = object : MFAVerificationHandler {
    override fun onVerified(productType: ProductType) {
      fragment.showCardGenerationExperience()
    }

    // Picks the message by error type: no account, connection failure, or generic text for
    // anything else, null included. The error is then logged only when it is not null.
    override fun onError(t: Throwable?) {
      fragment.nav.messageSnackbarSubject.onNext(
        SnackbarMessage(
          when (t) {
            is NoAccountMfaThrowable -> R.string.shop_anywhere_no_account_error
            is ConnectException -> R.string.shop_anywhere_pay_now_network_message
            else -> R.string.shop_anywhere_pay_now_generic_error
          }
        )
      )
      t?.logNonFatalException()
    }

    override fun onCheckCompleted() {
      fragment.nav.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
    }
  }
}
