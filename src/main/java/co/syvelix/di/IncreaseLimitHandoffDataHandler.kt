/*
 * On a limit-increase handoff, refreshes wallet data only when the handoff reports success, then
 * completes.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.repository.WalletRepository
import io.reactivex.Completable

class IncreaseLimitHandoffDataHandler(
    val walletRepository: WalletRepository
) : BaseHandoffDataHandler() {
    override val event: Event get() = Event.LIMIT_INCREASED

    override fun handle(handoff: Handoff): Completable {
        return Completable.create {
            if (handoff.success) {
                // The Completable completes as soon as refresh returns, and it completes without
                // refreshing when the handoff failed.
                walletRepository.refresh()
            }
            it.onComplete()
        }
    }
}
