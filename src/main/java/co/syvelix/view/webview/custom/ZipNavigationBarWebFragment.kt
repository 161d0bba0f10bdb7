/*
 * Base for web screens with a search bar that keep the bar's icon in step with page load status.
 * Status updates are debounced by 50 ms, so a burst collapses to its last value. While the search
 * page is visible, the mapped icon id is stored in iconId; otherwise the bar's secure start icon
 * is updated directly.
 */
package co.syvelix.view.webview.custom

import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import co.syvelix.view.webview.AbstractWebFragment
import co.syvelix.view.webview.ZipWebFragment
import java.net.URI
import java.util.concurrent.TimeUnit

abstract class ZipNavigationBarWebFragment<T : ZipWebFragment> : AbstractWebFragment<T>(),
    NavigationBarWebViewUI<T> {

    override var enableRepoRefresh: Boolean = false

    override val enableTopProgressBar: Boolean = true

    /**
     * True only for asset URLs whose path is exactly /android_asset/ssl_error_page.html.
     */
    protected fun String.isSSLErrorAssetUrl(): Boolean = URLUtil.isAssetUrl(this) &&
        URI(this).path == "/android_asset/ssl_error_page.html"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleSubscribe(urlLoadingStatusSubject.debounce(50, TimeUnit.MILLISECONDS)) {
            if (searchPageFL.visibility == View.VISIBLE) {
                iconId = uiHelper.mapLoadingStatusToResourceId(it)
            } else {
                with(uiHelper) {
                    searchBarTIL.updateSecureStartIcon(it)
                }
            }
        }
    }
}
