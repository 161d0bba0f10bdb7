/*
 * Routes a tap-and-zip deep link when invoked, ignoring its Unit argument. The second remaining
 * path segment picks a child route. That route decides whether to switch to the tap-and-zip tab,
 * forward the link to it, or only signal a PIN success. All work is pushed onto subjects of the
 * activity's navModel or tapAndZipViewModel, and deep-link state is cleared on every path.
 */
package co.syvelix.view.main

import android.net.Uri
import co.syvelix.R
import co.syvelix.view.deeplink.LinkType
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.RouteMessage
import co.syvelix.view.deeplink.getChildRoute

class TapAndZipRouteHandler(
    private val remainingRoutePath: List<String>,
    private val activity: MainActivity,
    private val linkType: LinkType,
    private val uri: Uri
) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        when {
            // Index 1 is read, so with segments [a, b] the segment b is looked up as a child of
            // TAP_AND_ZIP; with one or no segments the handler only switches tabs.
            remainingRoutePath.size >= 2 -> {
                when (Route.TAP_AND_ZIP.getChildRoute(remainingRoutePath[1])) {
                    Route.TAP_AND_ZIP_ACTIVATE -> {
                        activity.navModel.tabSwitchSubject.onNext(
                            activity.resources.getInteger(R.integer.tab_tap_and_zip_index)
                        )
                        // The message carries the parent TAP_AND_ZIP route and the full uri, not
                        // the child route, so activate and provision send identical messages.
                        activity.navModel.deepLinkRoutingSubject.onNext(
                            RouteMessage(
                                linkType = linkType,
                                route = Route.TAP_AND_ZIP,
                                uri = uri
                            )
                        )
                    }
                    // PIN success only signals the view model and leaves the current tab
                    // unchanged.
                    Route.TAP_AND_ZIP_SET_PIN_SUCCESS ->
                        activity.tapAndZipViewModel.cardPincodeSuccessSubject.onNext(Unit)

                    Route.TAP_AND_ZIP_PROVISION -> {
                        activity.navModel.tabSwitchSubject.onNext(
                            activity.resources.getInteger(R.integer.tab_tap_and_zip_index)
                        )
                        activity.navModel.deepLinkRoutingSubject.onNext(
                            RouteMessage(
                                linkType = linkType,
                                route = Route.TAP_AND_ZIP,
                                uri = uri
                            )
                        )
                    }
                    else -> {
                        activity.navModel.tabSwitchSubject.onNext(
                            activity.resources.getInteger(R.integer.tab_tap_and_zip_index)
                        )
                    }
                }
            }
            else -> {
                activity.navModel.tabSwitchSubject.onNext(
                    activity.resources.getInteger(R.integer.tab_tap_and_zip_index)
                )
            }
        }
        // Runs after every branch, including when no child route matched.
        activity.navModel.clearDeeplinkState()
    }
}
