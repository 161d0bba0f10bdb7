/*
 * Builds a clickable Material card of fixed width whose ConstraintLayout stacks an image, a
 * one-line title and a one-line subtitle, then fills the two texts from a LargeCarouselTile. The
 * constructor calls createView, which sets all four lateinit views, so bindContent works only
 * after construction. The card's height follows its content, while the image, title and subtitle
 * each take the full tile width.
 */
package co.syvelix.view.common.widgets.contentful

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class LargeCarouselItemUiImpl(ui: AnkoContext<ViewGroup>) : LargeCarouselItemUi {

    override lateinit var container: MaterialCardView
    override lateinit var titleTV: TextView
    override lateinit var subTitleTV: TextView
    override lateinit var imageIv: ImageView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View =
        with(ui) {
            // Image Sizes
            val exploreLargeCarouselWidth = dimen(R.dimen.exploreLargeCarouselWidth)
            val exploreLargeCarouselHeight = dimen(R.dimen.exploreLargeCarouselHeight)
            ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                // Only the width is fixed; the height wraps, so it grows with the image height
                // plus both text lines and their margins.
                layoutParams = RecyclerView.LayoutParams(exploreLargeCarouselWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                isClickable = true
                container = this
                ankoView({ _ConstraintLayout(it) }, theme = 0) {
                    id = R.id.largeCarouselViewContainer
                    imageIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                        id = R.id.exploreLargeCarouselBackground
                    }.lparams(exploreLargeCarouselWidth, exploreLargeCarouselHeight)
                    titleTV = ankoView({ Headline.textViewFactory(it) }, theme = 0) {
                        // With one line and an end ellipsis, a long title is cut short and ends in
                        // an ellipsis instead of wrapping.
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(exploreLargeCarouselWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    subTitleTV = ankoView({ Body1Medium.textViewFactory(it) }, theme = 0) {
                        id = R.id.exploreLargeCarouselSubTitle
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(exploreLargeCarouselWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // Image at the top, title and subtitle stacked below it
                    val constraintSet = _ConstraintSet()
                    // clone copies the constraints of the children already added, so this must
                    // come after all three views are created.
                    constraintSet.clone(this)
                    constraintSet.apply {
                        // The image's top sits 5dp below the parent's top, and its horizontal
                        // sides are held to the parent with 2dp margins.
                        connect(
                            imageIv,
                            SideSideViewIdMargin(TOPS, parentId, dip(5)),
                            SideSideViewIdMargin(HORIZONTAL, parentId, dip(2))
                        )
                        // The title's top is tied to the image's bottom with 16dp, and the
                        // subtitle below follows the title by 4dp, forming a vertical stack.
                        connect(
                            titleTV,
                            SideSideViewMargin(SideSide(TOP, BOTTOM), imageIv, dip(16)),
                            SideSideViewIdMargin(HORIZONTAL, parentId, dip(5))
                        )
                        connect(
                            subTitleTV,
                            SideSideViewMargin(SideSide(TOP, BOTTOM), titleTV, dip(4)),
                            SideSideViewIdMargin(HORIZONTAL, parentId, dip(5))
                        )
                    }
                    // Without applyTo the set would stay detached and the children would keep the
                    // constraints they had before.
                    constraintSet.applyTo(this)
                }.lparams(exploreLargeCarouselWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) // Container View Layout params

            }

        }


    override fun bindContent(item: LargeCarouselTile) {
        // Null fields leave the previous text in place, which matters when the card is rebound in
        // a recycled holder.
        item.title?.let { titleTV.text = it }
        item.subTitle?.let { subTitleTV.text = it }
    }

}
