/*
 * Runs after a successful SDK auth response: it starts an MFA check on any account and, once that
 * is verified, begins giftcard checkout with the response converted to an auth state. MFA errors
 * go to the giftcard error handler, and the loading indicator is dismissed when the check
 * completes.
 */
package co.syvelix.view.main

import android.net.Uri
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.giftcards.data.Giftcard
import co.syvelix.view.giftcards.toAuthState
import java.lang.ref.WeakReference

internal class GiftcardSdkAuthInvoker(
    private val activity: MainActivity,
    private val giftcard: Giftcard,
    private val uri: Uri
) : (AuthSDKResponse) -> Unit {
    override fun invoke(authResponse: AuthSDKResponse) {
        // Checkout gets a weak reference to the activity, so the view model does not keep the
        // activity strongly reachable.
        val weakActivity = WeakReference<AbstractActivity>(activity)
        activity.mfaModel.verifyAnyAccount(object : MFAVerificationHandler {
            override fun onVerified(productType: ProductType) {
                activity.giftcardViewModel.checkoutGiftcard(weakActivity, giftcard, authResponse.toAuthState(), uri)
            }

            override fun onError(t: Throwable) {
                activity.giftcardViewModel.handleGiftcardCheckoutError(t, uri)
            }

            override fun onCheckCompleted() {
                activity.navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
            }
        })
    }
}
