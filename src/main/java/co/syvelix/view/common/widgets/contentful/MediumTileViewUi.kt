/*
 * Extends the large tile UI contract for medium tiles with three anchors that an implementation
 * must provide: a top anchor view and top and bottom text guidelines. It also adds a way to push a
 * layout's direct text views to the start of their horizontal constraints.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

interface MediumTileViewUi<T> : LargeTileViewUi<T> {

    val topAnchorView : View

    val topTextGuideline: Guideline

    val bottomTextGuideLine: Guideline

    /**
     * Pure pass-through to the LargeTileViewUi default.
     */
    override fun applyTextLayout(textLayout: TextLayout) {
        super.applyTextLayout(textLayout)
    }

    /**
     * Clones the receiver's constraints so that applying the set keeps everything else, then sets
     * horizontal bias 0 on each direct TextView child; vertical positions stay as they were.
     */
    fun _ConstraintLayout.setTextGravity() {
        with(_ConstraintSet()) {
            clone(this@setTextGravity)
            this@setTextGravity.children.filter { it is TextView }.forEach { childTextView ->
                setHorizontalBias(childTextView.id, 0f)
            }
            applyTo(this@setTextGravity)
        }
    }
}
