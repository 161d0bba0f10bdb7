/*
 * Builds a full-screen terms screen in code with Anko builders: a toolbar pinned at the top, a
 * nested scroll area, and a continue button pinned at the bottom over a backing bar. The scroll
 * area holds a title, body copy, an image, a subheading and a list. Each lateinit view property is
 * assigned only while createView builds the tree, so createView must run before any of them is
 * read. The outer constraint set sizes the scroll area to the gap between the toolbar and the
 * button. The list inside does not scroll on its own; the nested scroll view scrolls all the
 * content together.
 */
package co.syvelix.view.shop.common

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Subheading1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.view

/**
 * Keeps references to the views built in createView so the owner of the AnkoContext can reach them
 * after the tree exists.
 */
class ShopsTermsAndConditionsUiImpl : ShopsTermsAndConditionsUi {
    /**
     * Every property here is lateinit and set only inside createView, so reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var toolbar: MaterialToolbar
    override lateinit var titleTv: TextView
    override lateinit var copyTv: TextView
    override lateinit var imageView: ImageView
    override lateinit var sectionHeadingTv: TextView
    override lateinit var listItemsRv: RecyclerView
    override lateinit var buttonsContainer: View
    override lateinit var continueBtn: MaterialButton

    override fun createView(ui: AnkoContext<ShopsTermsAndConditionsFragment>): View = with(ui) {
        constraintLayout {
            // The label points the assignment at this class's property, because inside the builder
            // lambda an unqualified this is the new layout.
            this@ShopsTermsAndConditionsUiImpl.container = this
            id = R.id.shopsTermsAndConditions
            backgroundColor = ContextCompat.getColor(context, R.color.colorBackground_Light)
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, theme = R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.toolbar
                // The overlay tint is computed for a 4dp elevation, but the view's real elevation
                // is set to 0 below, so the toolbar gets the elevated surface colour without
                // casting a shadow.
                background = MaterialShapeDrawable.createWithElevationOverlay(
                    context,
                    4 * context.resources.displayMetrics.density
                ).apply {
                    fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                }
                // 0 times the density is 0, so this clears any elevation the toolbar style may
                // have set.
                elevation = 0 * context.resources.displayMetrics.density
                visibility = View.VISIBLE
                // Pads the toolbar by the top window inset so its contents sit below the system
                // bar area.
                topPadding = globalTopWindowInset
            }.lparams(matchConstraint, wrapContent)

            val scrollView = nestedScrollView {
                id = R.id.shopsTermsAndConditionsNestedScrollView

                constraintLayout {
                    id = R.id.shopsTermsAndConditionsInnerContainer

                    titleTv = ankoView({ Title2Bold.textViewFactory(it) }, theme = 0) {
                        id = R.id.shopsTermsAndConditionsTitleTv
                        text = context.getString(R.string.shops_terms_and_conditions_title)
                    }.lparams(matchConstraint, wrapContent)

                    imageView = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                        id = R.id.shopsTermsAndConditionsVideoImageView
                        setImageResource(R.drawable.shops_terms_and_conditions_video_image_visa)
                    }.lparams(matchConstraint, matchConstraint) {
                        // The H prefix derives the height from the width as width × 177 / 261, so
                        // a 174dp-wide image becomes 174 × 177 / 261 = 118dp tall. The width is
                        // fixed by the 56dp side margins set below.
                        dimensionRatio = "H,261:177"
                    }

                    copyTv = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                        id = R.id.shopsTermsAndConditionsCopyTv
                        setText(R.string.shops_terms_and_conditinos_body)
                    }.lparams(matchConstraint, wrapContent)

                    sectionHeadingTv = ankoView({ Subheading1.textViewFactory(it) }, theme = 0) {
                        id = R.id.shopsTermsAndConditionsSubheading
                        text = context.getString(R.string.shops_terms_and_conditions_subheading)
                    }.lparams(matchConstraint, wrapContent)

                    // Nested scrolling is off and wrap_content is used, so the list lays out all
                    // of its rows and the outer NestedScrollView does all the scrolling. With
                    // focus turned off, the list cannot take focus.
                    listItemsRv = recyclerView {
                        id = R.id.shopsNumberedItemsRecyclerView
                        layoutManager = LinearLayoutManager(context)
                        isFocusable = false
                        isFocusableInTouchMode = false

                        isNestedScrollingEnabled = false
                        overScrollMode = View.OVER_SCROLL_NEVER
                    }.lparams(matchConstraint, wrapContent)

                    // The vertical order on screen is title, copy, image, subheading, list, which
                    // differs from the order in which the views are created. Tying the list's
                    // bottom to the parent closes the chain, so the inner container's height ends
                    // at the list's bottom.
                    applyConstraintSet {
                        titleTv.connect(
                            TOPS of parentId margin dip(8),
                            HORIZONTAL of parentId margin dip(16)
                        )

                        copyTv.connect(
                            TOP to BOTTOM of titleTv margin dip(14),
                            HORIZONTAL of parentId margin dip(16)
                        )

                        imageView.connect(
                            HORIZONTAL of parentId margin dip(56),
                            TOP to BOTTOM of copyTv margin dip(16)
                        )

                        sectionHeadingTv.connect(
                            TOP to BOTTOM of imageView margin dip(16),
                            HORIZONTAL of parentId margin dip(16)
                        )

                        listItemsRv.connect(
                            TOP to BOTTOM of sectionHeadingTv margin dip(8),
                            HORIZONTAL of parentId,
                            BOTTOMS of parentId
                        )
                    }
                }
            }.lparams(matchConstraint, matchConstraint)

            // A plain view used as the bar behind the button. It has the screen's background
            // colour and a 2dp shadow, so it reads as a raised strip at the bottom of the screen.
            buttonsContainer = view {
                id = R.id.shopsTermsAndConditionsButtonsContainer
                backgroundColor = ContextCompat.getColor(context, R.color.colorBackground_Light)
                elevation = 2 * context.resources.displayMetrics.density
            }.lparams(matchConstraint, matchConstraint)

            continueBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled) {
                id = R.id.shopsTermsAndConditionsContinueButton
                // Setting z stores its difference from the current elevation as translationZ.
                // Because the button's elevation is changed at the end of createView, the final
                // depth equals that new elevation plus this stored offset.
                z = 9 * context.resources.displayMetrics.density
                text = context.getString(R.string.shops_terms_and_conditions_button_text)
            }.lparams(matchConstraint, wrapContent)

            applyConstraintSet {
                toolbar.connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )

                // Pins the button 24dp above the bottom edge with 16dp on each side. The scroll
                // view and the bar are positioned relative to the button, so it is placed first.
                continueBtn.connect(
                    HORIZONTAL of parentId margin dip(16),
                    BOTTOMS of parentId margin dip(24)
                )

                // With a matchConstraint height, the scroll view fills exactly the space between
                // 8dp below the toolbar and 24dp above the button.
                scrollView.connect(
                    TOP to BOTTOM of toolbar margin dip(8),
                    BOTTOM to TOP of continueBtn margin dip(24),
                    HORIZONTAL of parentId
                )

                // The bar runs from the scroll view's bottom to the screen's bottom. It therefore
                // spans the button and its 24dp margins above and below, and lies behind the
                // button.
                buttonsContainer.connect(
                    TOP to BOTTOM of scrollView,
                    BOTTOMS of parentId,
                    HORIZONTAL of parentId
                )

                // Match the button's elevation to the bar behind it
                continueBtn.elevation = buttonsContainer.elevation
            }
        }
    }
}
