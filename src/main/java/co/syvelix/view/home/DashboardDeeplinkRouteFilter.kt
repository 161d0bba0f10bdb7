/*
 * An Rx predicate that passes only route messages whose route is Route.REWARD and drops all
 * others.
 */
package co.syvelix.view.home

import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.RouteMessage
import io.reactivex.functions.Predicate

internal object DashboardDeeplinkRouteFilter : Predicate<RouteMessage> {
    override fun test(it: RouteMessage) = it.route == Route.REWARD
}
