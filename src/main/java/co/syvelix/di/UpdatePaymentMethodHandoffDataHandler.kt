/*
 * Handoff handler tied to the payment-methods-updated event, otherwise inheriting
 * BaseHandoffDataHandler.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

internal class UpdatePaymentMethodHandoffDataHandler() : BaseHandoffDataHandler() {
    override val event: Event get() = Event.PAYMENT_METHODS_UPDATED
}
