package co.syvelix.view.deeplink

import android.net.Uri

data class RouteMessage(
        val linkType: LinkType,
        val route: Route,
        val uri: Uri
) {
    /**
     * Holds scheme and host only, no path. A missing part prints as null.
     */
    val linkPrefix: String
        get() = "${uri.scheme}://${uri.host}"
}

val emptyRouteMessage = RouteMessage(
        LinkType.UNKNOWN,
        Route.UNKNOWN,
        Uri.EMPTY
)
