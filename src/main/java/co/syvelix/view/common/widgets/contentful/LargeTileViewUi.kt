/*
 * Describes a large tile built with Anko: a card that wraps a constraint layout holding an image
 * and three text views. Two prepared constraint sets place the text block in different positions.
 * applyTextLayout picks one set for a given TextLayout and applies it to the inner container.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.data.model.service.contentful.discovery.TextLayout

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoComponent

interface LargeTileViewUi<T> : AnkoComponent<T> {
    val container: MaterialCardView
    val innerContainer: _ConstraintLayout
    val imageIv: ImageView

    val tagLineTV: TextView
    val headLineTV: TextView
    val categoryTV: TextView

    val innerContainerTopConstraintSet: _ConstraintSet
    val innerContainerBottomConstraintSet: _ConstraintSet

    /**
     * DEFAULT uses the same bottom set as BOTTOM. Any other value falls to the else branch and
     * leaves the current constraints unchanged.
     */
    fun applyTextLayout(textLayout: TextLayout) = when (textLayout) {
        TextLayout.DEFAULT, TextLayout.BOTTOM -> innerContainerBottomConstraintSet.applyTo(innerContainer as ConstraintLayout)
        TextLayout.TOP -> innerContainerTopConstraintSet.applyTo(innerContainer as ConstraintLayout)
        else -> {}
    }
}

const val MEDIUM_CARD_CONTENT_RATIO = 0.4373
