/*
 * Contract for a grid cell built with Anko: a card container exposing its image and caption views.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoComponent

interface GridItemUI : AnkoComponent<ViewGroup> {
    val container: MaterialCardView
    val imageIv: ImageView
    val captionTv: TextView
}
