/*
 * Handles the contract-accepted handoff event: on success it polls the wallet until an account for
 * the handed-off product appears, passes that wallet to the repository, then completes; on failure
 * it completes at once.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.WalletApi
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class ContractAcceptedHandoffDataHandler(val walletRepository: WalletRepository, val walletApi: WalletApi) : BaseHandoffDataHandler() {

    override val event get() = Event.CONTRACT_ACCEPTED

    /**
     * Ticks fire at 5, 10 and 15 seconds; if none of the three wallet fetches holds a matching
     * account, firstOrError emits NoSuchElementException and the Completable fails.
     */
    override fun handle(handoff: Handoff): Completable = Completable.create { emitter ->
        if (handoff.success) {
            // Poll the wallet up to three times until an account for the handed-off product shows up
            Observable.interval(5, 5, TimeUnit.SECONDS)
                .take(3)
                .flatMap { walletApi.getWalletOverview().withoutErrors() }
                .filter { wallet ->
                    wallet.accounts.map { account ->
                        account.productType
                    }.contains(handoff.product!!)
                }
                .firstOrError()
                .doOnError(emitter::onError)
                .doOnSuccess {
                    // Completion is signalled before map and subscribe run, so callers see
                    // completion just before the receiver gets the wallet.
                    emitter.onComplete()
                }
                .map { ApiSuccess(it) }
                .subscribe(walletRepository.receiver)
        } else {
            emitter.onComplete()
        }
    }
}
