/*
 * Checks whether this device has passed MFA for the user's visible wallet accounts and reports the
 * outcome to a MFAVerificationHandler. Both entry points first go through shouldVerify, which
 * fails fast when offline and otherwise takes isLocked, so only one check runs at a time. The last
 * callback of each check releases the lock and reports completion. Product types that still need
 * verification go out on mfaHandlerSubject.
 */
package co.syvelix.view.mfa

import android.provider.Settings
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.cancelOnError
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.data.repository.MfaRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.view.base.DisposableContextViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

class MfaViewModel(
    val walletRepository: WalletRepository,
    private val mfaRepository: MfaRepository
) : DisposableContextViewModel() {

    /**
     * As a PublishSubject, it delivers a request only to subscribers present when it is emitted,
     * so a request emitted with no subscriber is lost.
     */
    val mfaHandlerSubject: PublishSubject<Pair<ProductType, MFAVerificationHandler>> = PublishSubject.create()

    private val isLocked: AtomicBoolean = AtomicBoolean(false)

    /**
     * Returns true when the caller must stop. This happens when offline, after a ConnectException
     * and completion are sent to the handler, or when another check holds the lock, in which case
     * the handler gets no callback.
     */
    private fun shouldVerify(handler: MFAVerificationHandler): Boolean {

        // Network is disconnected. Error will proceed regular error routine like showing network error dialog, etc.
        if (isNetworkDisconnected()) {
            handler.onError(java.net.ConnectException())
            handler.onCheckCompleted()

            return true
        }

        // Only allow one verification at a time.
        return !isLocked.compareAndSet(false, true)
    }

    fun verifyAnyAccount(handler: MFAVerificationHandler) {

        if (shouldVerify(handler)) {
            return
        }

        // Checks each visible account with the device's ANDROID_ID and zips the first result of
        // each into (product type, verified) pairs; take(1) handles only the first account list.
        compositeSubscribe(walletRepository.visibleAccounts
            .cancelOnError()
            .flatMap { accounts ->
                accounts.map { account ->
                    mfaRepository.checkMFA(account.consumerId, Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID))
                        .map {
                            account.productType to it.isSuccess()
                        }
                }
                    .takeIf {
                        // With no accounts there is nothing to zip, and the throw below reaches
                        // handler::onError through RxJava's error path.
                        it.isNotEmpty()
                    }?.let {
                        Observable.zip(it) { mfaCheckResults ->
                            mfaCheckResults.map {
                                @Suppress("UNCHECKED_CAST")
                                it as Pair<ProductType, Boolean>
                            }
                        }
                    } ?: throw NoAccountMfaThrowable()
            }
            .take(1), {
            // Example: [(A order 1, false), (B order 2, false)] emits B with the handler. If A
            // were true, onVerified(A) runs instead, taking the first verified pair in account
            // order.
            if (it.count { it.isVerified } == 0) {
                // No account is verified: request MFA for the product type with the highest order.
                it
                    .sortedByDescending { it.type.order }
                    .first()
                    .type
                    .let { productType ->
                        mfaHandlerSubject.onNext(productType to handler)
                    }
            } else {
                handler.onVerified(it.first { it.isVerified }.first)
            }
        }, handler::onError, doFinally = {
            isLocked.compareAndSet(true, false)
            handler.onCheckCompleted()
        })
    }

    fun verifyAccount(productType: ProductType, handler: MFAVerificationHandler) {

        if (shouldVerify(handler)) {
            return
        }

        compositeSubscribe(walletRepository.visibleAccounts
            .cancelOnError()
            .map<Account> { account ->
                account.firstOrNull {
                    // Only the first visible account with the requested product type is checked;
                    // other accounts of that type are ignored.
                    it.productType == productType
                }
            }
            .flatMap { account ->
                mfaRepository.checkMFA(account.consumerId, Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID))
            }
            .take(1), {
            if (!it.isSuccess()) {
                mfaHandlerSubject.onNext(productType to handler)
            } else {
                handler.onVerified(productType)
            }
        }, handler::onError, {
            // Frees the lock taken in shouldVerify, so a later call can start.
            isLocked.compareAndSet(true, false)
            handler.onCheckCompleted()
        })
    }
}
