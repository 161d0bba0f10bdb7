/*
 * Declares the views a browse-category row exposes: its clickable card, plus the title text and
 * icon image.
 */
package co.syvelix.view.shop.search.sections.browse

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import org.jetbrains.anko.AnkoComponent

interface CategoryItemUI : AnkoComponent<ViewGroup>
{
    val container: MaterialCardView
    val titleTV: TextView
    val iconIV: ImageView
}
