/*
 * Asks Google Pay for the status of one Visa token and reports it as a WalletTokenResult on the
 * RxJava emitter. The request is asynchronous: subscribe only starts it, and the completion
 * listener later emits the mapped WalletCardTokenState together with the selected flag and the
 * reference ID. A state outside the mapped set becomes TapAndZipInvalidTokenStateException. Failed
 * requests do not raise errors; they emit NOT_IN_WALLET instead.
 */
package co.syvelix.view.tapandzip

import co.syvelix.util.debug
import co.syvelix.view.tapandzip.WalletCardTokenState.ACTIVE
import co.syvelix.view.tapandzip.WalletCardTokenState.NEEDS_VERIFICATION
import co.syvelix.view.tapandzip.WalletCardTokenState.NOT_IN_WALLET
import co.syvelix.view.tapandzip.WalletCardTokenState.PENDING
import co.syvelix.view.tapandzip.WalletCardTokenState.SUSPENDED

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayStatusCodes
import com.google.android.gms.tapandpay.issuer.TokenStatus
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the wallet state of the token
 * If the token isn't found or the request fails, emits NOT_IN_WALLET
 * For an unknown token state, emits TapAndZipInvalidTokenStateException
 */
internal class TokenStatusSubscribe(
        private val viewModel: TapAndZipViewModel,
        private val tokenReferenceId: String
) : ObservableOnSubscribe<WalletTokenResult> {
    override fun subscribe(emitter: ObservableEmitter<WalletTokenResult>) {
        // The provider is fixed to Visa, so tokenReferenceId is looked up only among Visa tokens.
        val tokenServiceProvider = TapAndPay.TOKEN_PROVIDER_VISA

        viewModel.tapAndPayClient.getTokenStatus(tokenServiceProvider, tokenReferenceId)
                .addOnCompleteListener(object : OnCompleteListener<TokenStatus> {
                    override fun onComplete(task: Task<TokenStatus>) {
                        if (task.isSuccessful) {
                            // Successfully got the token status. Map it to our card state.
                            val tokenState = task.result?.tokenState
                            // A missing result counts as not selected.
                            val isSelected = task.result?.isSelected ?: false

                            viewModel.debug("tapAndZipGooglePayFlow: $tokenState")

                            // Two Google Pay pending states, including FeliCa provisioning, both
                            // become PENDING. A null tokenState, from a missing result, falls to
                            // the else branch and so ends in the error path.
                            val cardState = when (tokenState) {
                                // Token needs to go through identity verification
                                TapAndPay.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION -> NEEDS_VERIFICATION
                                TapAndPay.TOKEN_STATE_PENDING,
                                TapAndPay.TOKEN_STATE_FELICA_PENDING_PROVISIONING -> PENDING
                                TapAndPay.TOKEN_STATE_SUSPENDED -> SUSPENDED
                                TapAndPay.TOKEN_STATE_ACTIVE -> ACTIVE
                                TapAndPay.TOKEN_STATE_UNTOKENIZED -> NOT_IN_WALLET
                                else -> null
                            }

                            if (cardState != null) {
                                emitter.onNext(WalletTokenResult(cardState, isSelected, tokenReferenceId))
                            } else {
                                emitter.onError(TapAndZipInvalidTokenStateException())
                            }
                        } else {
                            // The failure is cast to ApiException so that its status code can be
                            // read.
                            val apiException = task.exception as ApiException

                            // Both branches emit a result built from NOT_IN_WALLET alone, without
                            // the reference ID or selected flag.
                            if (apiException.statusCode == TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND) {
                                // Token not found, so the card isn't in the wallet
                                emitter.onNext(WalletTokenResult(NOT_IN_WALLET))
                            } else {
                                // Other errors are also treated as not in wallet
                                emitter.onNext(WalletTokenResult(NOT_IN_WALLET))
                            }
                        }
                    }
                })
    }
}
