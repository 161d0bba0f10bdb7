/*
 * Describes a category section's views: a ConstraintLayout container, a title TextView and a
 * RecyclerView of items, built as an Anko component.
 */
package co.syvelix.view.shop.search.sections.browse

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.AnkoComponent

interface SearchCategorySectionUI : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val titleTV: TextView
    val listItemRv: RecyclerView
}
