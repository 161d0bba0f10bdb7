/*
 * Ties the explore navigation event to a handler that adds no other behaviour.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

internal class ExploreNavigationHandoffDataHandler : BaseHandoffDataHandler() {

    override val event: Event
        get() = Event.EXPLORE_NAVIGATION

}
