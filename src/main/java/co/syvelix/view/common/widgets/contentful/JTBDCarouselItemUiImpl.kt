/*
 * Builds a flat, clickable Material card for a carousel tile, with a title of up to two lines
 * drawn over the top-start corner of a fixed-size image, and fills it from a JTBDCarouselTile. The
 * constructor runs createView at once, which sets the lateinit container, titleTv and imageIv.
 * bindContent then writes straight into those views. The title shrinks between 10sp and 13sp to
 * fit, and the tile's colour string recolours the title when it parses.
 */
package co.syvelix.view.common.widgets.contentful

import android.graphics.Color
import android.os.Build
import android.text.Layout
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.view.common.theme.Body1Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class JTBDCarouselItemUiImpl(ui: AnkoContext<ViewGroup>) : JTBDCarouselItemUi {

    override lateinit var container: MaterialCardView
    override lateinit var titleTv: TextView
    override lateinit var imageIv: ImageView

    /**
     * Runs during construction so all three lateinit views exist before any caller reads them;
     * reading one earlier would throw UninitializedPropertyAccessException.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View =
        with(ui) {
            // Image Sizes
            val jtbdCarouselImageIconWidth = dimen(R.dimen.exploreJobsItemImageWidth)
            val jtbdCarouselImageIconHeight = dimen(R.dimen.exploreJobsItemImageHeight)
            ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                layoutParams = RecyclerView.LayoutParams(wrapContent, wrapContent)
                isClickable = true
                container = this
                elevation = 0f
                radius = 8f

                // The frame has exactly the image's size, so the card wraps to that size and the
                // title is drawn over the image rather than beside it.
                frameLayout {
                    id = R.id.jtbdCarouselViewContainer
                    imageIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                        id = R.id.jtbdCarouselBackground
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams(jtbdCarouselImageIconWidth, jtbdCarouselImageIconHeight)
                    titleTv = ankoView({ Body1Bold.textViewFactory(it) }, theme = 0) {
                        id = R.id.jtbdCarouselTitle
                        gravity = Gravity.START
                        // breakStrategy exists only from API 23, so older devices keep their
                        // default line breaking.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
                        }
                        maxLines = 2
                        // Auto-size between 10sp and 13sp, passed on as pixels
                        val textSizeRange = 10..13
                        // sp() turns each bound into whole pixels, so with a scaled density of 2
                        // the title steps 1px at a time between 20px and 26px.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            this,
                            sp(textSizeRange.first),
                            sp(textSizeRange.last),
                            1,
                            TypedValue.COMPLEX_UNIT_PX
                        )
                    }.lparams(wrapContent, wrapContent) {
                        // Title View Layout params
                        topMargin = dip(20)
                        marginStart = dip(10)
                        marginEnd = dip(10)
                        gravity = Gravity.START or Gravity.TOP
                    }
                }.lparams(jtbdCarouselImageIconWidth, jtbdCarouselImageIconHeight) //Container View Layout params
            }
        }

    override fun bindContent(item: JTBDCarouselTile) {
        // A null title leaves whatever text the view already shows, so a recycled card keeps its
        // previous title.
        item.title?.let { titleTv.text = it }
        item.nameColor?.let { nameColor ->
            // Theme lightness is resolved but not used for the colour
            val isLightTheme = titleTv.context.attr(R.attr.isLightTheme).data
            // parseColor accepts forms such as "#FF0000" or "#80FF0000"; an unknown string throws,
            // which becomes null here, so the title keeps its current colour.
            val color = try {
                Color.parseColor(nameColor)
            } catch (e: Exception) {
                null
            }
            color?.let { titleTv.textColor = it }
        }
    }

}
