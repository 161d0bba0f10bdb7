/*
 * Handles a schedule-updated handoff: the returned Completable, when subscribed, calls refresh on
 * the wallet repository only if the handoff succeeded, and completes in both cases.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.repository.WalletRepository
import io.reactivex.Completable

internal class UpdateScheduleHandoffDataHandler(val walletRepository: WalletRepository) :
    BaseHandoffDataHandler() {
    override val event: Event
        get() = Event.SCHEDULE_UPDATED

    override fun handle(handoff: Handoff): Completable = Completable.create { emitter ->
        if (handoff.success) {
            walletRepository.refresh()
        }
        emitter.onComplete()
    }
}
