/*
 * Ties LIMIT_REQUEST_STATUS_UPDATED to the handling inherited from BaseHandoffDataHandler, without
 * overriding handle.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

/**
 * Handles the [Event.LIMIT_REQUEST_STATUS_UPDATED] event.
 */
internal class IncreaseLimitRequestHandoffDataHandler : BaseHandoffDataHandler() {
    override val event: Event
        get() = Event.LIMIT_REQUEST_STATUS_UPDATED
}
