/*
 * A category card is built in code with Anko: a dark-themed square MaterialCardView with an icon
 * in the top start corner and a caption of up to two lines along the bottom. The constructor
 * builds the view immediately, so the lateinit view fields are set before the adapter reads them
 * through the interface. createView returns the card itself, which becomes the holder's itemView.
 */
package co.syvelix.view.map

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Caption1Medium
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.internals.AnkoInternals

class MapCategoryCardUiImpl(ui: AnkoContext<ViewGroup>, private val cardSize: Int)
    : MapCategoryCardUi {

    override lateinit var container: MaterialCardView
    override lateinit var iconIV: ImageView
    override lateinit var categoryTV: TextView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // Wrap the context in every non-zero theme overlay before creating the card
        val themedContext = intArrayOf(R.style.ThemeOverlay_Dark)
            .filter { it != 0 }
            .fold<Int, Context>(AnkoInternals.getContext(this)) { context, theme -> ContextThemeWrapper(context, theme) }
        val card = AnkoMaterialComponents.MATERIAL_CARD_VIEW(themedContext)
        card.apply {
            container = this
            isClickable = true
            // The card is cardSize wide and cardSize tall, with 5dp of margin above and below.
            layoutParams = RecyclerView.LayoutParams(cardSize, cardSize).apply { verticalMargin = dip(5) }
            val image = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = R.id.categoryFilterIconIV
                // This initial colorOnSurface tint is replaced below by the caption's text
                // colours.
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colorAttr(R.attr.colorOnSurface)))
            }
            AnkoInternals.addView(this, image)
            // The params are FrameLayout ones because the card lays out its children as a
            // FrameLayout, and gravity pins the icon to the top start.
            image.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.TOP).apply {
                topMargin = dip(8)
                marginStart = dip(8)
            }
            iconIV = image
            val text = Caption1Medium.textViewFactory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = R.id.categoryFilterTV
                // Long names wrap to at most two lines, drawn at 90% line spacing so they fit
                // inside the card.
                maxLines = 2
                horizontalPadding = dip(8)
                setLineSpacing(0.0f, 0.9f)
                // Ties the icon tint to the caption's colour state list, so both show the same
                // colour in every state.
                iconIV.imageTintList = textColors
            }
            AnkoInternals.addView(this, text)
            // The caption spans the full card width and sits at the bottom, 8dp above the edge.
            text.layoutParams = FrameLayout.LayoutParams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
                bottomMargin = dip(8)
            }
            categoryTV = text
        }
        AnkoInternals.addView(this, card)
        card
    }
}
