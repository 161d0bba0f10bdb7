/*
 * Reuses the LargeTileViewUiImpl layout, giving its container the light theme overlay instead.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.R
import org.jetbrains.anko.AnkoContext

class DiscoveryLargeTileViewUiImpl<T>(ui: AnkoContext<T>) : LargeTileViewUiImpl<T>(ui) {

    override val containerTheme: Int
        get() = R.style.ThemeOverlay_Light

}
