package co.syvelix.view.tapandzip.management

import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.RouteMessage
import co.syvelix.view.deeplink.containsRoute
import io.reactivex.functions.Predicate

/**
 * Accepts Tap & Zip deep links that point to card provisioning.
 */
internal object RouteTapAndZipPredicate : Predicate<RouteMessage> {
    override fun test(it: RouteMessage): Boolean {
        // Both checks are needed: a TAP_AND_ZIP route without the provisioning route is rejected.
        return it.route == Route.TAP_AND_ZIP && it.uri.containsRoute(Route.TAP_AND_ZIP_PROVISION)
    }
}
