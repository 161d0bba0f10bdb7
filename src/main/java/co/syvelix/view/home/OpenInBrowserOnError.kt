/*
 * Error fallback that ignores the throwable and opens the openable's url in a browser. It passes
 * !isExternalTile, as AvailableProductsCallback does. A null url does nothing.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.util.openUriInBrowser

/** Default callback when an error happens during a [ProductDeepLinkRule] */
class OpenInBrowserOnError(
    private val openable: ContentfulOpenable,
    private val isExternalTile: Boolean,
    private val fragment: DashboardFragment,
    private val otherOpenable: ContentfulOpenable,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        openable.url?.let {
            fragment.requireContext().openUriInBrowser(it, !isExternalTile)
        }
    }
}
