/*
 * Contract for an Anko component that exposes its root ConstraintLayout and a title TextView once
 * built; the header view holder and implementation both rely on it.
 */
package co.syvelix.view.common.widgets.explore

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import org.jetbrains.anko.AnkoComponent

interface ShopHeaderViewUi <T> : AnkoComponent<T> {
    val container: ConstraintLayout
    val titleTv: TextView
}
