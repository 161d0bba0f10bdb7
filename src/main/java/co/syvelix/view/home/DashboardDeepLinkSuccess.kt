/*
 * Handles a successful lookup of the visible account product types for a deep-linked tile. It asks
 * the fragment's rule handler factory for the handler of the tile's rule and passes it the product
 * list. If the handler returns a URI, it goes to the navigation deep-link subject; otherwise the
 * tile's URL opens in the in-app browser.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.rule.ProductDeepLinkRule
import co.syvelix.data.model.service.contentful.rule.ProductDeepLinkRuleHandler
import co.syvelix.util.openUriInInternalBrowser

internal class DashboardDeepLinkSuccess(
    private val deepLinkRule: ProductDeepLinkRule,
    private val tile: LargeExternalTile,
    private val owner: DashboardTileClick
) : Function1<List<@JvmSuppressWildcards ProductType>, Unit> {
    override fun invoke(availableProducts: List<ProductType>) {
        // The `as` cast throws ClassCastException if the factory returns some other handler type
        // for this rule.
        val ruleHandler = owner.fragment.ruleHandlerFactory.getInstance(deepLinkRule) as ProductDeepLinkRuleHandler
        val uri = ruleHandler.handle(availableProducts)
        // If the handler returns null, the tile falls back to its own web URL.
        if (uri != null) {
            owner.fragment.nav.deepLinkHandlingSubject.onNext(uri)
        } else {
            owner.fragment.requireContext().openUriInInternalBrowser(tile.url)
        }
    }
}
