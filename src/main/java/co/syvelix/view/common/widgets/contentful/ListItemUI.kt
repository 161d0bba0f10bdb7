/*
 * Declares the views a list-item Anko component exposes after it builds into a ViewGroup: an outer
 * card, an image inside its own card, name and copy texts, and an arrow button.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import org.jetbrains.anko.AnkoComponent

interface ListItemUI: AnkoComponent<ViewGroup>{
    val listItemContainer:MaterialCardView
    val imageIvCard: MaterialCardView
    val imageIv: ImageView
    val nameTv: TextView
    val arrowBtn: MaterialButton
    val copyTv: TextView
}
