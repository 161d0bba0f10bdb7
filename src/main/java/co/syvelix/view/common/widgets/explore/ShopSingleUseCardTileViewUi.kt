/*
 * Declares the views a single-use card tile exposes, its root ConstraintLayout and card view,
 * built as an AnkoComponent.
 */
package co.syvelix.view.common.widgets.explore

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.card.MaterialCardView

import org.jetbrains.anko.AnkoComponent

interface ShopSingleUseCardTileViewUi<T> : AnkoComponent<T> {
    val container: ConstraintLayout

    val tileCardView: MaterialCardView
}
