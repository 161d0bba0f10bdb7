/*
 * Contract for an Anko component that exposes its root ConstraintLayout, a TextInputLayout and a
 * TextView; ShopSearchBarViewHolder delegates to it to reach these views.
 */
package co.syvelix.view.common.widgets.explore

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputLayout

import org.jetbrains.anko.AnkoComponent

interface ShopSearchBarViewUi<T> : AnkoComponent<T> {
    val container: ConstraintLayout
    val exploreSearchTIL: TextInputLayout
    val newFeatureTipsTV: TextView
}
