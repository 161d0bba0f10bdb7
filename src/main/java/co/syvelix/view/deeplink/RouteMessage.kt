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

    /**
     * True when the link has the same path as [destinationUrl], whatever its scheme and host (a
     * deep link of either app scheme or a universal link).
     */
    fun matchesDestinationUrl(destinationUrl: String): Boolean =
        uri.pathSegments == Uri.parse(destinationUrl).pathSegments
}

val emptyRouteMessage = RouteMessage(
        LinkType.UNKNOWN,
        Route.UNKNOWN,
        Uri.EMPTY
)
