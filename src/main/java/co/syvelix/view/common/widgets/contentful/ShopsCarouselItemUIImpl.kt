/*
 * Builds one shops carousel tile as an Anko view tree: a clickable ConstraintLayout holding a
 * circular outlined card with a centred image, and a grey caption below it. The constructor builds
 * the views at once, so the lateinit view fields are set before any caller can reach them. After
 * that, bindContent only ever changes the caption text.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.card.MaterialCardView
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.wrapContent

class ShopsCarouselItemUIImpl(ui: AnkoContext<ViewGroup>) : ShopsCarouselItemUI {
    override lateinit var container: ConstraintLayout
    override lateinit var imageIv: ImageView
    override lateinit var titleTv: TextView
    override lateinit var cardView: MaterialCardView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // The same dimension sizes the card and the image inside it, and half of it becomes the
        // card corner radius, so the card renders as a circle; a 64px length gives a 32px radius.
        val iconSize = ctx.dimen(R.dimen.topStoresItemLength)
        constraintLayout {
            id = R.id.shopsCarouselViewContainer
            layoutParams = RecyclerView.LayoutParams(wrapContent, wrapContent)
            container = this
            // The container takes the clicks. The card below opts out of clicking and mirrors the
            // container's pressed state through duplicate-parent-state, so the whole tile reacts
            // as one.
            isClickable = true
            cardView = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                id = R.id.shopsCarouselActualCard
                isClickable = false
                isDuplicateParentStateEnabled = true
                elevation = 0f
                strokeColor = colorAttr(R.attr.zipColorBorder)
                strokeWidth = dimen(R.dimen.topStoresStroke)
                radius = dimen(R.dimen.topStoresItemLength).toFloat() / 2
                frameLayout {
                    id = R.id.shopsCarouselImageFrame
                    imageIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                        id = R.id.jtbdCarouselBackground
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams(iconSize, iconSize)
                }
            }.lparams(iconSize, iconSize)
            titleTv = ankoView(Caption1::textViewFactory, theme = 0) {
                id = R.id.shopsCarouselTitleLabel
                setTextColor(AppCompatResources.getColorStateList(context, R.color.zipGreyMedium))
                gravity = Gravity.CENTER
            }
            // The card is pinned to the top and centred horizontally. The caption sits 8dp under
            // the card and is pinned to the bottom, so the tile's height is the card plus the gap
            // plus the caption.
            applyConstraintSet {
                cardView.connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )
                titleTv.connect(
                    TOP to BOTTOM of cardView with dip(8),
                    BOTTOMS of parentId,
                    HORIZONTAL of parentId
                )
            }
        }
    }

    override fun bindContent(item: ShopItemCarouselTile) {
        with(titleTv) {
            // A null internal name leaves the label's current text unchanged.
            item.internalName?.let { text = it }
        }
    }
}
