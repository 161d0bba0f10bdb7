/*
 * Builds the welcome carousel screen in code with Anko: a dark-themed constraint layout holding a
 * skip button, a ViewPager, a horizontal guideline, a page indicator bound to that pager, and a
 * finish button that starts invisible. Each view is stored in its lateinit property as it is
 * created, so those properties can only be read after createView has run. Once every child exists,
 * one constraint set chains them vertically, pins them horizontally, and is applied back to the
 * layout. Bottom padding follows the system window's bottom inset through the shared listener.
 */
package co.syvelix.view.welcome

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

import co.syvelix.R
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.viewPager

class WelcomeCarouselUiImpl : WelcomeCarouselUi {
    override lateinit var rootLayout: ConstraintLayout
    override lateinit var skipBtn: Button
    override lateinit var viewPager: ViewPager
    override lateinit var pageIndicator: PageIndicatorView
    override lateinit var finishBtn: Button
    override fun createView(ui: AnkoContext<WelcomeCarouselFragment>): View = with(ui) {
        ankoView(::_ConstraintLayout, R.style.ThemeOverlay_Dark) {
            rootLayout = this
            id = R.id.welcomeCarouselContainer
            isTransitionGroup = false
            // Animates layout changes among the children, such as finishBtn moving out of its
            // invisible state.
            layoutTransition = LayoutTransition()
            // Sets bottom padding to the system window's bottom inset so the lowest child stays
            // clear of it.
            ViewCompat.setOnApplyWindowInsetsListener(this, getNavBarBottomInsetListener())
            skipBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                id = R.id.welcomeCarouselSkipBtn
                setText(R.string.welcome_carousel_skip)
            }
            viewPager = viewPager {
                id = R.id.viewPager
                overScrollMode = View.OVER_SCROLL_NEVER
            }.lparams(matchConstraint, matchConstraint)
            val lowerGuideline = ankoView(::Guideline, 0) {
                id = R.id.welcomeCarouselLowerGuideline
            }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                // Places the guideline at 80% of the parent's height.
                guidePercent = 0.8f
            }
            pageIndicator = customView<PageIndicatorView> {
                id = R.id.welcomeCarouselIndicator
                setAnimationType(AnimationType.WORM)
                setInteractiveAnimation(true)
                setRadius(4)
                setDynamicCount(true)
                setUnselectedColor(ContextCompat.getColor(context, R.color.white_50a))
                setSelectedColor(ContextCompat.getColor(context, android.R.color.white))
                // Reads the viewPager property assigned above, so this block must come after the
                // pager is built or the lateinit access throws.
                setViewPager(this@WelcomeCarouselUiImpl.viewPager)
            }.lparams(wrapContent, wrapContent)
            finishBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled_Primary) {
                id = R.id.welcomeCarouselFinishBtn
                // INVISIBLE keeps the button's space in the layout and the chain, unlike GONE.
                visibility = View.INVISIBLE
                // The name "signIn" pairs this button with any shared-element transition that uses
                // the same name.
                ViewCompat.setTransitionName(this, "signIn")
                setText(R.string.welcome_carousel_finish_button_text)
            }.lparams(matchConstraint, wrapContent)
            _ConstraintSet().apply {
                // Starts the set from the constraints the children already carry, so the widths
                // and heights given by lparams are kept.
                clone(this@ankoView)
                // Chain all children vertically between the parent's top and bottom
                val views = this@ankoView.children.toList().toTypedArray()
                chain(
                    views.map { it.id }.toIntArray(),
                    SideViewId(TOP, parentId),
                    SideViewId(BOTTOM, parentId),
                    CHAIN_SPREAD_INSIDE,
                    null
                )
                val skipBtnView = connect(skipBtn, SideSideViewIdMargin(ENDS, parentId, dip(4)))
                // The top margin equals globalTopWindowInset, which pushes the skip button below
                // the top window inset.
                setMargin(skipBtnView.id, TOP, globalTopWindowInset)
                connect(viewPager, SideSideViewId(HORIZONTAL, parentId))
                val indicatorView = connect(pageIndicator, SideSideViewId(HORIZONTAL, parentId))
                setMargin(indicatorView.id, TOP, dip(4))
                connect(finishBtn, SideSideViewIdMargin(HORIZONTAL, parentId, dip(24)))
                // Must run last, because changes made to the set after applyTo would not reach the
                // layout.
                applyTo(this@ankoView)
            }
        }
    }
}
