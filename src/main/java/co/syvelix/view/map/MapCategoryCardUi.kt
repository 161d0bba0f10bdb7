/*
 * Declares the card views that the adapter's holder reads through delegation, whatever layout
 * builds them.
 */
package co.syvelix.view.map

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoComponent

interface MapCategoryCardUi: AnkoComponent<ViewGroup> {
    val container: MaterialCardView
    val iconIV: ImageView
    val categoryTV: TextView
}
