package co.syvelix.view.deeplink

import android.net.Uri
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.withoutDeeplinkPrefix

/**
 * The match is exact and covers a single segment, so "cards/activate" returns null and only
 * "activate" finds the child.
 */
fun String.getRoute(): Route? {
    return Route.values().firstOrNull {
        it.definition.path == this
    }
}

fun Route.getParentRoute(): Route? {
    return Route.values()
            .firstOrNull {
                it.definition.subPaths.contains(this)
            }
}

fun Route.getChildRoute(childRoutePath: String): Route? {
    return definition.subPaths.firstOrNull {
        it.definition.path == childRoutePath
    }
}

/**
 * This is a substring test, not equality: text around the route's stripped URL still matches,
 * unlike matchRoute.
 */
fun Uri.containsRoute(route: Route): Boolean {
    return toString().withoutDeeplinkPrefix()
            .contains(route.toDeeplinkUrl().withoutDeeplinkPrefix())
}

/**
 * The whole string must be equal, so a query, a trailing slash or the secondary scheme makes this
 * false.
 */
fun Uri.matchRoute(route: Route): Boolean {
    return toString() == route.toDeeplinkUrl()
}

fun Route.isParentOf(childRoute: Route): Boolean {
    return childRoute.getParentRoute() == this
}

fun Route.isChildOf(parentRoute: Route): Boolean {
    return getParentRoute() == parentRoute
}

fun Route.toDeeplinkUrl(): String {
    var childRoute = this
    var path = childRoute.definition.path
    var parentRoute = childRoute.getParentRoute()
    // For OCR_SUCCESS, the path goes from "success" to "ocr/success". OCR has no parent, so the
    // loop stops there.
    while (parentRoute != null) {
        path = parentRoute.definition.path + "/" + path
        childRoute = parentRoute
        parentRoute = childRoute.getParentRoute()
    }
    val ctx = ZipApp.context
    val host = ctx.getString(R.string.deep_link_host)
    val scheme = ctx.getString(R.string.deep_link_app_scheme)
    // When the built path already begins with the host text, the host is not added a second time.
    return if (path.startsWith(host)) "$scheme://$path" else "$scheme://$host/$path"
}

fun Route.toDeeplinkUri(): Uri = Uri.parse(toDeeplinkUrl())
