/*
 * Declares the views that a search result row exposes: its container, label and icon.
 */
package co.syvelix.view.shop.search.sections.list

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import org.jetbrains.anko.AnkoComponent

interface SearchItemUi : AnkoComponent<ViewGroup> {
    val container: ViewGroup
    val labelTv: TextView
    val iconIv: ImageView
}
