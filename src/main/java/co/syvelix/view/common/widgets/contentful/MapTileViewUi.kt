/*
 * Extends the large tile UI contract for map tiles with a way to reposition a tile's text inside a
 * constraint layout, using the bias values carried by the tile's vertical and horizontal gravity.
 * Text layout handling stays with the large tile default.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import androidx.core.view.children
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import co.syvelix.data.model.service.contentful.explore.MapTile
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

interface MapTileViewUi<T> : LargeTileViewUi<T> {

    /**
     * Pure pass-through to the LargeTileViewUi default.
     */
    override fun applyTextLayout(textLayout: TextLayout) {
        super.applyTextLayout(textLayout)
    }

    fun _ConstraintLayout.setTextGravity(
        verticalGravity: MapTile.TextVerticalGravity,
        horizontalGravity: MapTile.TextHorizontalGravity
    ) {
        // Cloning first keeps the layout's existing constraints; a fresh set holding only biases
        // would reset the other constraints of those views when applied.
        with(_ConstraintSet()) {
            clone(this@setTextGravity)
            // Only direct TextView children are shifted horizontally, while the vertical bias goes
            // on the headline alone.
            this@setTextGravity.children.filter { it is TextView }.forEach { childTextView ->
                setHorizontalBias(childTextView.id, horizontalGravity.bias)
            }
            setVerticalBias(headLineTV.id, verticalGravity.bias)
            applyTo(this@setTextGravity)
        }
    }
}
