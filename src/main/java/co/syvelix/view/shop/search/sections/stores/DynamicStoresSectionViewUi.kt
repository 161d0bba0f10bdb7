/*
 * Sets the contract for a section view made of a root constraint layout, a title and a horizontal
 * carousel list.
 */
package co.syvelix.view.shop.search.sections.stores

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.AnkoComponent

interface DynamicStoresSectionViewUi: AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val titleTV: TextView
    val carouselRV: RecyclerView
}
