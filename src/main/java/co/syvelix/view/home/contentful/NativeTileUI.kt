/*
 * Declares the views of the native tile screen on top of the zip web view UI. createView builds
 * them from a NativeTile, and NativeTileFragment gets every member here by delegating to
 * NativeTileUIImpl.
 */
package co.syvelix.view.home.contentful

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.view.common.widgets.contentful.LargeTileViewUi
import co.syvelix.view.webview.ZipWebViewUI
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoContext

interface NativeTileUI : ZipWebViewUI<NativeTileFragment> {
    var nativeTileData: NativeTile
    val bannerTV: TextView
    val titleTV: TextView
    val nativeTileViewUi: LargeTileViewUi<out ViewGroup>
    val scrollableView: NestedScrollView
    val discoveryCardContainer: MaterialCardView
    /**
     * NativeTileFragment calls this from onCreateView and returns its root as the fragment's view.
     */
    fun createView(ui: AnkoContext<NativeTileFragment>, nativeTile: NativeTile): View
}
