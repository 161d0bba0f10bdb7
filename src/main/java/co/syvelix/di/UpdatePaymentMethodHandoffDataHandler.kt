package co.syvelix.di

import co.syvelix.data.model.Event

internal class UpdatePaymentMethodHandoffDataHandler() : BaseHandoffDataHandler() {
    /**
     * Only the event is overridden. Handling is inherited from BaseHandoffDataHandler.
     */
    override fun getEvent(): Event = Event.PAYMENT_METHODS_UPDATED
}
