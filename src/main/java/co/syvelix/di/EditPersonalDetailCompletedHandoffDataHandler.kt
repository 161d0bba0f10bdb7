/*
 * On subscription, a successful handoff triggers a customer repository refresh, and the returned
 * Completable then completes whether or not success was set.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.repository.CustomerRepository

import io.reactivex.Completable

internal class EditPersonalDetailCompletedHandoffDataHandler(
    val customerRepository: CustomerRepository
) : BaseHandoffDataHandler() {

    override val event: Event
        get() = Event.EDIT_PERSONAL_DETAIL_COMPLETED

    /**
     * Nothing runs until the Completable is subscribed, because the work sits inside
     * Completable.create.
     */
    override fun handle(handoff: Handoff): Completable = Completable.create { emitter ->

        if (handoff.success) {
            customerRepository.refresh()
        }

        emitter.onComplete()

    }

}
