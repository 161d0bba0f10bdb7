/*
 * Declares the section as an Anko component built in a ViewGroup context, exposing its container,
 * carousel and title views.
 */
package co.syvelix.view.shop.search.sections.stores

import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import org.jetbrains.anko.AnkoComponent

interface SuggestedStoresSectionViewUI : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val carouselRV: RecyclerView
    val titleTV: TextView
}
