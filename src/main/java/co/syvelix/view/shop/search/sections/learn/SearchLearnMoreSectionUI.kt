/*
 * Declares the views of a learn-more section that an Anko component exposes: its root container, a
 * text view and a close button.
 */
package co.syvelix.view.shop.search.sections.learn

import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface SearchLearnMoreSectionUI : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val learnMoreTV: TextView
    val closeButton: MaterialButton
}
