/*
 * Declares the views that an Anko component for this shop tile must expose once built: a
 * ConstraintLayout container, two text views and two Material buttons.
 */
package co.syvelix.view.common.widgets.explore

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface ShopTapAndZipTileViewUi<T> : AnkoComponent<T> {
    val container: ConstraintLayout
    val titleTv: TextView
    val bodyTv: TextView
    val primaryButtonBtn: MaterialButton
    val dismissButtonBtn: MaterialButton
}
