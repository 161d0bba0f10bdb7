/*
 * Handoff handler tied to the origination-completed event, inheriting everything else from
 * BaseHandoffDataHandler.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

@Deprecated("Not used")
internal class SignupApplicationHandoffDataHandler() : BaseHandoffDataHandler() {
    override val event: Event get() = Event.ORIGINATION_COMPLETED
}
