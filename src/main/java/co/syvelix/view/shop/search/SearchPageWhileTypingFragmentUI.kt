/*
 * Declares the RecyclerView that the fragment's layout must expose to it.
 */
package co.syvelix.view.shop.search

import androidx.recyclerview.widget.RecyclerView

import org.jetbrains.anko.AnkoComponent

interface SearchPageWhileTypingFragmentUI : AnkoComponent<SearchPageWhileTypingFragment> {
    val containerRv: RecyclerView
}
