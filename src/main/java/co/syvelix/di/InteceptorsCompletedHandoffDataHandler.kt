/*
 * Binds INTERCEPTORS_COMPLETED to inherited handling. The factory's handler list leaves it out.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

@Deprecated("Not used")
class InteceptorsCompletedHandoffDataHandler : BaseHandoffDataHandler() {
    override val event: Event
        get() = Event.INTERCEPTORS_COMPLETED
}
