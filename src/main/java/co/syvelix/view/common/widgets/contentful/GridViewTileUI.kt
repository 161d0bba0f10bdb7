/*
 * Contract for a grid tile built with Anko: a ConstraintLayout container holding heading,
 * subheading and button text views, a RecyclerView named gridItemRV and the ctaButton
 * MaterialButton.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface GridViewTileUI : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val headingTV: TextView
    val subheadingTV: TextView
    val buttonTV: TextView
    val gridItemRV: RecyclerView
    val ctaButton: MaterialButton

}
