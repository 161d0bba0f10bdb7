/*
 * Declares the before-typing search page layout contract: an Anko component that exposes its
 * scroll view and list.
 */
package co.syvelix.view.shop.search

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import org.jetbrains.anko.AnkoComponent

interface SearchPageBeforeTypingUi : AnkoComponent<SearchPageBeforeTypingFragment> {
    val scrollView: NestedScrollView
    val containerRv: RecyclerView
}
