/*
 * Builds the onboarding carousel screen as an Anko constraint layout. It contains a full-size view
 * pager, a fixed-width continue button pinned bottom-end, and a page indicator bound to the pager.
 * createView assigns the three lateinit properties as it builds, so callers must not read them
 * before it runs. The pager is created before the indicator because the indicator needs it.
 * Constraints are applied last, once every view exists and has an id.
 */
package co.syvelix.view.shop.onboarding

import android.animation.LayoutTransition
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import co.syvelix.R
import co.syvelix.util.endPadding
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.util.startPadding
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.viewPager

class OnboardingCarouselUiImpl: OnboardingCarouselUi {
    /**
     * Assigned only inside createView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var viewPager: ViewPager
    override lateinit var pageIndicator: PageIndicatorView
    override lateinit var continueButton: MaterialButton

    override fun createView(ui: AnkoContext<OnboardingCarouselFragment>): View {
        return with(ui) {
            constraintLayout {
                id = R.id.shopsOnboardingCarousel
                layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
                setBackgroundColorAttr(android.R.attr.colorBackground)
                // A high z draws this layout above sibling views with lower z.
                z = 1111f
                // Animates children as they appear, disappear or change layout inside this
                // container.
                layoutTransition = LayoutTransition()

                viewPager = viewPager {
                    id = R.id.shopsOnboardingCarouselViewPager
                    overScrollMode = View.OVER_SCROLL_NEVER
                }.lparams(matchConstraint, matchConstraint)

                continueButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled) {
                    id = R.id.shopsOnboardingContinueButton
                    elevation = 0f
                    endPadding = dip(18)
                }.lparams(dip(150), wrapContent)

                pageIndicator = customView<PageIndicatorView> {
                    id = R.id.welcomeCarouselIndicator
                    setAnimationType(AnimationType.WORM)
                    // The indicator tracks swipe progress, not just completed page changes.
                    setInteractiveAnimation(true)
                    startPadding = dip(18)

                    radius = 4
                    // Lets the dot count follow changes to the pager adapter's page count.
                    setDynamicCount(true)
                    unselectedColor = ContextCompat.getColor(context, R.color.zipLightGrey2)
                    selectedColor = ContextCompat.getColor(context, R.color.zipActiveBlue)

                    // Needs the viewPager property assigned above, so this block must stay after
                    // the pager block.
                    setViewPager(viewPager)
                }.lparams(wrapContent, wrapContent)

                // Connections refer to the ids set above, so each view must have its id before
                // this runs.
                applyConstraintSet {
                    // Centres the indicator vertically on the button, 18dp from the start edge, so
                    // both share the bottom row.
                    connect(
                        pageIndicator,
                        VERTICAL of continueButton,
                        STARTS of parentId margin dip(18)
                    )
                    connect(
                        continueButton,
                        BOTTOMS of parentId margin dip(24),
                        ENDS of parentId margin dip(18)
                    )
                    // The pager's height depends on the button, ending 16dp above it.
                    connect(
                        viewPager,
                        TOPS of parentId,
                        HORIZONTAL of parentId,
                        // pager bottom sits on top of the continue button
                        SideSide(BOTTOM, TOP) of continueButton margin dip(16)
                    )
                }
            }
        }
    }
}
