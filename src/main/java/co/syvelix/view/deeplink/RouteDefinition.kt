/*
 * Pairs one URL path segment with the routes nested beneath it.
 */
package co.syvelix.view.deeplink

data class RouteDefinition(
    val path: String,
    val subPaths: List<Route> = emptyList()
)
