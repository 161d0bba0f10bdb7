/*
 * Declares the views each benefit row exposes, so the view holder can delegate to any
 * implementation that builds them.
 */
package co.syvelix.view.tapandzip.widget

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface TapAndZipBenefitsListItemUi : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val iconIv: ImageView
    val titleTv: TextView
    val subtitleTv: TextView
}
