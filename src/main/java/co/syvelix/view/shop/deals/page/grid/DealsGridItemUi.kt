/*
 * Declares the views that a deals grid cell exposes; as an AnkoComponent, an implementation builds
 * them inside a ViewGroup.
 */
package co.syvelix.view.shop.deals.page.grid

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface DealsGridItemUi: AnkoComponent<ViewGroup> {

    val container: ConstraintLayout
    val dealsBackgroundIv: ImageView
    val placeholderBackground: ImageView
    val dealsLogoIv: ImageView
    val placeholderTitleTv: TextView
    val placeholderIv: ImageView
    val titleTv: TextView
    val subtitleTv: TextView
}
