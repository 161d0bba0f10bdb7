/*
 * Declares the views a list tile exposes: a card container, a touch-intercepting linear layout,
 * tag, heading and subheading texts, and a RecyclerView for items. It also provides a transition
 * name and a list of views for shared-element transitions.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.common.widgets.TouchInterceptingLinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoComponent

interface ListViewTileUI : AnkoComponent<ViewGroup> {

    val container: MaterialCardView

    val parentTransitionName: String

    val sharedElementViews: List<View>

    val listLinearLayout: TouchInterceptingLinearLayout

    val tagTV: TextView

    val headingTV: TextView

    val listItemRV: RecyclerView

    val subheadingTV: TextView

    /**
     * Nullable, so implementations may leave out the footer button and callers must handle null.
     */
    val footerBtn: MaterialButton?
}
