/*
 * Handles the bill-payment-done handoff by refreshing the wallet repository only when the handoff
 * reports success.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.repository.WalletRepository
import io.reactivex.Completable

internal class BillPaymentDoneHandoffDataHandler(val walletRepository: WalletRepository) : BaseHandoffDataHandler() {
    override val event: Event get() = Event.BILL_PAYMENT_DONE

    override fun handle(handoff: Handoff): Completable {
        // Runs on each subscribe; a failed handoff completes without a refresh, and anything
        // refresh returns is ignored.
        return Completable.create { emitter ->
            if (handoff.success) {
                walletRepository.refresh()
            }
            emitter.onComplete()
        }
    }
}
