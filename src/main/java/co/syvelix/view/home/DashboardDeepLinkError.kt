/*
 * Handles a failed product lookup for a deep-linked tile. Instead of navigating, it opens the
 * tile's URL in the in-app browser.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.util.openUriInInternalBrowser

internal class DashboardDeepLinkError(
    private val tile: LargeExternalTile,
    private val owner: DashboardTileClick
) : Function1<@JvmSuppressWildcards Throwable, Unit> {
    override fun invoke(it: Throwable) {
        owner.fragment.requireContext().openUriInInternalBrowser(tile.url)
    }
}
