/*
 * Handles clicks on large external discovery tiles. It logs the tile's name, URL and order under
 * the "discovery" section. If the tile has a deep-link rule, it asks for one emission of the
 * visible account product types, and the success or error callback chooses the destination.
 * Otherwise the tile's URL opens in the in-app browser.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.util.logEvent
import co.syvelix.util.openUriInInternalBrowser

class DashboardTileClick(val fragment: DashboardFragment) : Function1<LargeExternalTile, Unit> {
    override fun invoke(tile: LargeExternalTile) {
        fragment.apply {
            logEvent(
                label = tile.internalName,
                value = tile.url,
                section = "discovery",
                position = tile.order
            )

            // Attempt deep link
            val deepLinkRule = tile.meta?.deepLinkRule
            if (deepLinkRule != null) {
                // take(1) means the callbacks react to a single product list, so one click leads
                // to at most one navigation.
                if (dashboardViewModel.walletRepository.visibleAccountProductTypes.take(1).apiSubscribe(
                        onNext = DashboardDeepLinkSuccess(deepLinkRule, tile, this@DashboardTileClick),
                        onError = DashboardDeepLinkError(tile, this@DashboardTileClick)
                    ) != null
                ) {
                    // Returning here stops the browser from also opening; both callbacks already
                    // handle every outcome.
                    return
                }
            }

            // This runs when the tile has no rule, or when apiSubscribe returned null.
            requireContext().openUriInInternalBrowser(tile.url)
        }
    }
}
