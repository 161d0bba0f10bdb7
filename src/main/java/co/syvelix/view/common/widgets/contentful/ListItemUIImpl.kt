/*
 * Builds one list row in code: a clickable card of fixed height holding a constraint layout with a
 * square framed image at the start, a round arrow button at the end, and two single-line texts
 * stacked between them. The constructor builds the tree at once and stores each view callers need
 * in the lateinit properties. Those properties are set only once createView has run, and reading
 * one earlier throws. The card gets RecyclerView layout parameters, so it is meant to sit directly
 * in a RecyclerView.
 */
package co.syvelix.view.common.widgets.contentful

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.ZipLogger
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.util.setAutoSizeMinPercent
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.constraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding

class ListItemUIImpl(
    ui: AnkoContext<ViewGroup>
) : ListItemUI, ZipLogger {

    /**
     * Each of these is assigned inside createView, so a second call to createView would point them
     * at the newer views.
     */
    override lateinit var listItemContainer: MaterialCardView
    override lateinit var imageIv: ImageView
    override lateinit var imageIvCard: MaterialCardView
    override lateinit var nameTv: TextView
    override lateinit var copyTv: TextView
    override lateinit var arrowBtn: MaterialButton

    init {
        // Runs during construction so every lateinit view is ready once the constructor returns.
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, R.style.WidgetOverlay_Zip_CardView_ListItem) {

            id = R.id.exploreListViewItemCard
            listItemContainer = this
            isClickable = true
            // Width fills the RecyclerView and height is fixed at 92dp, so rows have a uniform
            // height whatever the text length.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(92))
            clipChildren = false
            clipToPadding = false
            // Only the start padding is replaced with 24dp; top, right and bottom keep whatever
            // the card already had, such as values from its style.
            setContentPadding(
                dip(24),
                contentPaddingTop,
                contentPaddingRight,
                contentPaddingBottom
            )
            ankoView({ _ConstraintLayout(it) }, 0) {
                id = R.id.exploreListViewItemCl
                clipChildren = false

                // The image card is a square whose side comes from one dimension resource used for
                // both width and height.
                imageIvCard = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, R.style.WidgetOverlay_Zip_CardView_ImageWrapping) {
                    id = R.id.exploreListViewItemIvCard

                    imageIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.exploreListViewItemIv
                    }
                }.lparams(
                    width = dimen(R.dimen.exploreListItemImageSideLength),
                    height = dimen(R.dimen.exploreListItemImageSideLength)
                )

                nameTv = ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                    id = R.id.exploreListViewItemName
                    maxLines = 1
                    setAutoSizeMinPercent(0.8f)
                }.lparams(
                    width = matchConstraint,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                )

                copyTv = ankoView({ Body1.textViewFactory(it) }, 0) {
                    id = R.id.exploreListViewItemCopy
                    maxLines = 1
                    setAutoSizeMinPercent(0.8f)
                }.lparams(
                    width = matchConstraint,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                )

                arrowBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton) {
                    id = R.id.exploreListViewItemArrowBtn

                    // The background uses the theme's border color and the icon uses
                    // colorSecondary, both wrapped as single-state lists.
                    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(colorAttr(R.attr.zipColorBorder)))
                    setIconTint(ColorStateList.valueOf(context.colorAttr(R.attr.colorSecondary)))
                    // With a 30dp square size, a 15dp radius makes the button a circle; a 16dp
                    // icon plus 4dp padding on each side takes 24dp, which fits inside it.
                    cornerRadius = dip(15)
                    iconSize = dip(16)
                    strokeWidth = dip(1)
                    gravity = Gravity.CENTER
                    padding = dip(4)
                    iconResource = R.drawable.ic_call_made
                }.lparams(
                    width = dip(30),
                    height = dip(30)
                )

                // The arrow's 24dp end margin matches the card's 24dp start padding, so the row's
                // content is inset equally on both sides.
                constraintSet {

                    // for iv
                    imageIvCard {
                        // The image is pinned to the start edge and centered vertically in the
                        // row.
                        connect(
                            STARTS of parentId,
                            VERTICAL of parentId
                        )
                    }

                    //for arrow btn
                    arrowBtn.connect(
                        (ENDS of parentId) margin dip(24),
                        VERTICAL of parentId
                    )

                    //texts
                    val texts = arrayOf(nameTv, copyTv)
                    // A packed chain between parent top and bottom keeps the two texts together as
                    // one block centered vertically; null passes no chain weights.
                    chain(
                        texts.map { it.id }.toIntArray(),
                        TOP of parentId,
                        BOTTOM of parentId,
                        CHAIN_PACKED,
                        null
                    )
                    for (view in texts)
                        view {
                            // Each text spans from 16dp past the image to 8dp before the arrow,
                            // and its match-constraint width fills exactly that gap.
                            connect(
                                START to END of imageIvCard margin dip(16),
                                END to START of arrowBtn margin dip(8)
                            )
                        }
                    // Adds a 2dp gap between name and copy inside the packed chain.
                    setMargin(copyTv.id, TOP, dip(2))
                }
            }.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }
    }
}
