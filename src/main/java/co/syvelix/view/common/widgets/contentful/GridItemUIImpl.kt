/*
 * Builds one square grid cell as a MaterialCardView with the dark theme overlay, holding a
 * full-size image with a caption pinned to its bottom-start corner. The constructor runs
 * createView at once, so the lateinit container, imageIv and captionTv are all set when
 * construction ends and callers can bind to them directly. The card carries RecyclerView layout
 * params and is added to the AnkoContext passed in.
 */
package co.syvelix.view.common.widgets.contentful

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.view.common.theme.Caption1Medium
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.custom._MaterialCardView
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals

class GridItemUIImpl(ui: AnkoContext<ViewGroup>) : GridItemUI {
    override lateinit var container: MaterialCardView
    override lateinit var imageIv: ImageView
    override lateinit var captionTv: TextView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        val manager: ViewManager = ui
        // Wrap the context in every non-zero theme overlay before creating the card
        var themedContext: Context = AnkoInternals.getContext(manager)
        intArrayOf(R.style.ThemeOverlay_Dark).filter { it != 0 }.forEach { theme ->
            themedContext = ContextThemeWrapper(themedContext, theme)
        }
        val cardView: _MaterialCardView = AnkoMaterialComponents.MATERIAL_CARD_VIEW(themedContext)
        cardView.apply {
            container = this
            id = R.id.exploreGridViewItem
            isClickable = true
            // sideLength comes from gridItemSideLength given a 16dp horizontal margin. It is
            // reused for the image, so the picture fills the card exactly.
            val sideLength = gridItemSideLength(horizontalMargin = context.dip(16))
            layoutParams = RecyclerView.LayoutParams(sideLength, sideLength).apply {
                margin = context.dip(8)
            }

            // Theme 0 leaves the card's already themed context unwrapped, so the image inherits
            // the dark overlay.
            val imageView: AppCompatImageView = AnkoAppCompatViews.IMAGE_VIEW(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
            )
            imageView.id = R.id.exploreGridViewItemIv
            AnkoInternals.addView(this, imageView)
            imageView.layoutParams = FrameLayout.LayoutParams(sideLength, sideLength)
            imageIv = imageView

            val captionView: TextView = Caption1Medium.textViewFactory(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
            )
            captionView.id = R.id.exploreGridViewItemCaptionTv
            AnkoInternals.addView(this, captionView)
            // The card is a FrameLayout, so the caption draws over the image because it is added
            // after it; the 8dp margin keeps it off the corner.
            captionView.layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent, Gravity.BOTTOM or Gravity.START).apply {
                margin = context.dip(8)
            }
            captionTv = captionView
        }
        // Adds the finished card to the ui context only after all of its children are in place.
        AnkoInternals.addView(manager, cardView)
        return cardView
    }
}
