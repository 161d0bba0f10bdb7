/*
 * Declares the views of a search result section: its container, a heading and the list of items.
 */
package co.syvelix.view.shop.search.sections.list

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import android.view.ViewGroup

import org.jetbrains.anko.AnkoComponent

interface SearchItemsListUI : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    var titleTV: TextView
    val listItemsRv: RecyclerView
}
