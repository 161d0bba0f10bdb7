/*
 * Takes the products available to the user and asks the fragment's rule handler for a deep link
 * matching the rule. If it gets one, it pushes that URI into the navigation deep-link subject. If
 * not, it opens the tile's url in a browser.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.data.model.service.contentful.rule.ProductDeepLinkRule
import co.syvelix.data.model.service.contentful.rule.ProductDeepLinkRuleHandler
import co.syvelix.util.openUriInBrowser

/** Default callback when a [ProductType] is applied to a [ProductDeepLinkRule] */
class AvailableProductsCallback(
    private val deepLinkRule: ProductDeepLinkRule,
    private val openable: ContentfulOpenable,
    private val isExternalTile: Boolean,
    private val fragment: DashboardFragment,
    private val otherOpenable: ContentfulOpenable,
) : (List<ProductType>) -> Unit {
    override fun invoke(availableProducts: List<ProductType>) {
        val handler = fragment.ruleHandlerFactory.getInstance(deepLinkRule)
        // The cast assumes the factory returns a ProductDeepLinkRuleHandler for a product rule.
        // Any other handler type throws ClassCastException here.
        val maybeUri = (handler as ProductDeepLinkRuleHandler).handle(availableProducts)
        if (maybeUri != null) {
            fragment.nav.deepLinkHandlingSubject.onNext(maybeUri)
        } else {
            // With no deep link and no url, the callback does nothing.
            openable.url?.let {
                fragment.requireContext().openUriInBrowser(it, !isExternalTile)
            }
        }
    }
}
