package co.syvelix.view.tapandzip

import co.syvelix.util.debug

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPayStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Hooks into Google's TapAndPayClient in order to get the active walletId
 * If successful, emits the walletId
 * If there is no active wallet, emits TapAndZipNoActiveWalletException
 * For all other errors, emits TapAndZipGenericException
 */
internal class ActiveWalletSubscribe(
        private val viewModel: TapAndZipViewModel
) : ObservableOnSubscribe<String> {
    /**
     * Emits at most one walletId or one error per subscription and does not complete the stream.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        viewModel.tapAndPayClient.activeWalletId
                .addOnCompleteListener(object : OnCompleteListener<String> {
                    override fun onComplete(task: Task<String>) {
                        if (task.isSuccessful) {
                            // A successful task with a null result is emitted as an empty
                            // walletId, not as an error.
                            val walletId = task.result ?: ""
                            viewModel.debug("tapAndZipGooglePayFlow: successfuly got walletId $walletId")
                            emitter.onNext(walletId)
                        } else {
                            val apiException = task.exception as ApiException

                            // Only the no-active-wallet status gets its own exception type, so
                            // callers can tell it apart from other failures.
                            if (apiException.statusCode == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET) {
                                viewModel.debug("tapAndZipGooglePayFlow: no active wallet")

                                // No active wallet
                                emitter.onError(TapAndZipNoActiveWalletException())
                            } else {
                                // Any error other than no active wallet
                                emitter.onError(TapAndZipGenericException(apiException))
                            }
                        }
                    }
                })
    }
}
