/*
 * Handler tied to the overview-loaded event; it overrides nothing beyond the event.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

@Deprecated("Not used")
internal class WalletOverviewLoadedHandoffDataHandler : BaseHandoffDataHandler() {
    override val event: Event
        get() = Event.OVERVIEW_LOADED
}
