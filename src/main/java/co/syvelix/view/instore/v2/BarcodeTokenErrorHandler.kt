/*
 * Handles a failed barcode token fetch for an in-store purchase by ending the processing state and
 * then routing the error to a snackbar or dialog through the fragment's navigation subjects. HTTP
 * errors are split further by the server error message. A pending SMS verification opens a
 * two-factor dialog, and its success callback retries the token fetch with the same model. Network
 * errors show the network message, and anything else shows the generic server error.
 */
package co.syvelix.view.instore.v2

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.util.errorMessage
import co.syvelix.view.instore.v2.paymentflow.PaymentMethodExpiredDialogFragment
import co.syvelix.view.mfa.TwoFactorDialogFragment

import retrofit2.HttpException

internal class BarcodeTokenErrorHandler(private val fragment: NewInStoreOverviewFragment,
                                       private val inStoreModel: InStoreModel) : (Throwable) -> Unit {

    /**
     * Running inside fragment.run makes nav, parentChildNav, newInStoreViewModel and
     * getBarcodeToken resolve against the fragment.
     */
    override fun invoke(throwable: Throwable): Unit = fragment.run {
        // This runs before any branch, so every error path ends processing for this product type.
        newInStoreViewModel.stopProcessing(inStoreModel.productType)
        when (throwable.convertToIOError()) {
            IOResponse.HTTP_ERROR -> {
                // The cast assumes that the HTTP_ERROR class only comes from an HttpException, and
                // any other throwable would fail here with ClassCastException.
                when((throwable as HttpException).errorMessage) {
                    "Purchase.AccountCannotTransact" -> {
                        // An account that cannot transact gets the same generic server message as
                        // unknown codes.
                        nav.messageSnackbarSubject.onNext(
                                SnackbarMessage(R.string.snackbar_server_error_message)
                        )
                    }
                    "Purchase.NoPaymentMethod" -> parentChildNav.dialogFragmentSubject.onNext(
                            PaymentMethodExpiredDialogFragment.newInstance(inStoreModel.productType)
                    )
                    "Purchase.SmsVerificationNotCompleted" -> parentChildNav.dialogFragmentSubject.onNext(
                            TwoFactorDialogFragment.newInstance(inStoreModel.productType, object : MFAVerificationHandler {
                                override fun onVerified(productType: ProductType) {
                                    // retry fetching the barcode token once verified
                                    getBarcodeToken(inStoreModel)
                                }

                                override fun onError(t: Throwable) {
                                    // noop
                                }

                                override fun onCheckCompleted() {
                                }
                            })
                    )
                    else -> {
                        nav.messageSnackbarSubject.onNext(
                                SnackbarMessage(R.string.snackbar_server_error_message)
                        )
                    }
                }
            }
            IOResponse.NETWORK_ERROR -> nav.messageSnackbarSubject.onNext(
                    SnackbarMessage(R.string.snackbar_network_error_message)
            )
            else -> nav.messageSnackbarSubject.onNext(
                    SnackbarMessage(R.string.snackbar_server_error_message)
            )
        }
    }
}
