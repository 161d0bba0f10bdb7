/*
 * Builds one carousel item in code with Anko: a clickable constraint layout holding a highlight
 * icon, a stroked rounded card with an image inset inside that icon, and a one-line caption below.
 * The constructor runs createView at once, and createView assigns each lateinit property while it
 * builds the matching view. The children are added first and the constraints last, because the
 * constraint set is copied from the finished container.
 */
package co.syvelix.view.shop.search.sections.stores

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.card.MaterialCardView
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine

class DynamicStoresCarouselItemUiImpl(
    ui: AnkoContext<ViewGroup>
) : DynamicStoresCarouselItemUi {
    /**
     * Holds the root layout that createView returns; all five properties are assigned inside that
     * one call.
     */
    override lateinit var container: ViewGroup
    override lateinit var iconIv: ImageView
    override lateinit var iconViewHolder: MaterialCardView
    override lateinit var itemHighlightIcon: ImageView
    override lateinit var labelTv: TextView

    /**
     * The view is built during construction, so every lateinit property is set before the
     * constructor returns; reading one earlier would throw UninitializedPropertyAccessException.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // One length sizes the highlight icon, sets the caption width and sets the card corner
        // radius, so these three stay in step.
        val imageIconSize = ctx.dimen(R.dimen.topStoresItemLength)
        ankoView({ _ConstraintLayout(it) }, 0) {
            id = R.id.shopsCarouselViewContainer
            layoutParams = RecyclerView.LayoutParams(wrapContent, wrapContent)
            container = this
            // Only the root takes clicks; the card below is not clickable but copies the root's
            // pressed and selected state, so a press anywhere on the item shows on the card.
            isClickable = true

            iconViewHolder = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) {
                id = R.id.shopsCarouselActualCard
                isClickable = false
                isDuplicateParentStateEnabled = true
                elevation = 0f
                strokeColor = colorAttr(R.attr.zipColorBorder)
                strokeWidth = context.dimen(R.dimen.topStoresStroke)
                // The radius is half the full item length, while the card is inset 4dp on each
                // side of an icon of that length, so the card's side is 8dp shorter and the radius
                // is always more than half that side.
                radius = (context.dimen(R.dimen.topStoresItemLength).toFloat()) / 2
                frameLayout {
                    id = R.id.shopsCarouselImageFrame
                    iconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.jtbdCarouselBackground
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams(matchParent, matchParent)
                }
            }.lparams(matchConstraint, matchConstraint) {
                validate()
            }

            // Unlike the card, which is stretched between its constraints, this icon has a fixed
            // size of the item length, so it sets the item's footprint.
            itemHighlightIcon = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                id = R.id.suggestedStoresItemHighlight
                scaleType = ImageView.ScaleType.FIT_CENTER
                // The !! throws at build time if the drawable cannot be resolved.
                setImageDrawable(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_suggested_stores_highlight
                    )!!)
            }.lparams(imageIconSize, imageIconSize) {
                validate()
            }

            // The caption is as wide as the icon and kept to one line ending in an ellipsis, so a
            // long name never widens the item.
            labelTv = ankoView({ Caption1.textViewFactory(it) }, 0) {
                id = R.id.shopsCarouselTitleLabel
                setTextColor(AppCompatResources.getColorStateList(context, R.color.zipGreyMedium))
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                singleLine = true
            }.lparams(imageIconSize, wrapContent) {
                validate()
            }

            // The set copies the container only after all children exist, so each child has an
            // entry to connect; applyTo then writes the edited constraints back.
            _ConstraintSet().apply {
                clone(this@ankoView)
                itemHighlightIcon.connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )
                // the card sits inside the highlight icon, inset by 4dp on every side
                iconViewHolder.connect(ALL of itemHighlightIcon with dip(4))
                // The item's height comes to the icon length, plus 8dp, plus one line of caption
                // text.
                labelTv.connect(
                    TOP to BOTTOM of itemHighlightIcon with dip(8),
                    BOTTOMS of parentId,
                    HORIZONTAL of parentId
                )
                applyTo(this@ankoView)
            }
        }
    }
}
