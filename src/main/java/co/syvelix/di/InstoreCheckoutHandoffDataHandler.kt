/*
 * Maps IN_STORE_CHECKOUT_COMPLETED to the handling inherited from BaseHandoffDataHandler,
 * unchanged.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

class InstoreCheckoutHandoffDataHandler : BaseHandoffDataHandler() {
    override val event: Event
        get() = Event.IN_STORE_CHECKOUT_COMPLETED
}
