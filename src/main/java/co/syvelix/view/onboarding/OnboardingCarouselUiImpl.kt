/*
 * Builds the onboarding carousel screen in code for the fragment's current stage. The stage picks
 * a theme overlay, and it also picks the background drawable and the title string, which are found
 * by a name prefix. A ConstraintLayout holds the toolbar, title, pager and page indicator, and
 * each view is stored in a lateinit field as it is created. One ConstraintSet, cloned from the
 * finished layout, then positions them all. The fields are set only while createView runs, and the
 * indicator is bound to the pager, so the pager must be built before it.
 */
package co.syvelix.view.onboarding

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager

import co.syvelix.R
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.colorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Title2
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.VerticalDragInterceptingViewPager

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sp
import org.jetbrains.anko.withAlpha

@Deprecated("The onboarding flow need re-design")
class OnboardingCarouselUiImpl : OnboardingCarouselUi {
    override lateinit var ocContainer: ConstraintLayout
    override lateinit var ocViewPager: ViewPager
    override lateinit var ocPageIndicator: PageIndicatorView
    override lateinit var ocToolbar: Toolbar
    /**
     * Not part of the interface; like the other fields it stays unset until createView runs.
     */
    lateinit var ocTitleTv: TextView

    override fun createView(ui: AnkoContext<OnboardingCarouselFragment>): View = with(ui) {
        // The stage is read from the owning fragment, so it must already be set when the view is
        // created.
        val stage = owner.stage
        val resPrefix = stage.getResPrefix()
        // The purchase stage is shown on a dark theme overlay
        val theme = if (stage == OnboardingStage.MAKE_PURCHASE) R.style.ThemeOverlay_Dark else 0
        ankoView({ _ConstraintLayout(it) }, theme) {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            clipChildren = false
            // Resources are looked up by the stage's prefix and must exist
            backgroundResource = context.resources.getIdentifier(
                "${resPrefix}_carousel_bg",
                "drawable",
                "co.syvelix"
            ).takeIf { it != 0 }!!

            ocContainer = this

            // Wrap the context with the toolbar overlay and then the stage theme, skipping unset ones
            val toolbarContext = intArrayOf(R.style.WidgetOverlay_Zip_Toolbar, theme)
                .filter { it != 0 }
                .fold(AnkoInternals.getContext(this)) { ctx, toolbarTheme -> ContextThemeWrapper(ctx, toolbarTheme) }
            // Built from the wrapped context rather than the container's own, so the toolbar takes
            // its styling from the overlays.
            val toolbar = AnkoMaterialComponents.MATERIAL_TOOLBAR(toolbarContext)
            toolbar.id = R.id.toolbar
            AnkoInternals.addView(this, toolbar)
            // A width of matchConstraint leaves the width to the horizontal constraints set in the
            // ConstraintSet below.
            val toolbarParams = ConstraintLayout.LayoutParams(matchConstraint, dimen(R.dimen.toolbarHeight))
            toolbarParams.validate()
            toolbar.layoutParams = toolbarParams
            ocToolbar = toolbar

            val titleRes = context.resources.getIdentifier(
                "${resPrefix}_carousel_title",
                "string",
                "co.syvelix"
            ).takeIf { it != 0 }!!
            // Text auto-sizes between 22sp and 34sp in 1px steps and wraps to at most two lines;
            // the sp values become pixels because the unit is COMPLEX_UNIT_PX, so on a 2x density
            // they are 44px to 68px.
            val titleTv = ankoView({ Title2.textViewFactory(it) }, 0) {
                id = R.id.onboardingCarouselTitleTv
                maxLines = 2
                val textSizeRange = 22..34
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    sp(textSizeRange.first),
                    sp(textSizeRange.last),
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )
                setText(titleRes)
            }
            // Both sizes come from constraints; the height is set later as a percentage of the
            // parent.
            val titleParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
            titleParams.validate()
            titleTv.layoutParams = titleParams
            ocTitleTv = titleTv

            val viewPager = ankoView({ AnkoInternals.initiateView(it, VerticalDragInterceptingViewPager::class.java) }, 0) {
                id = R.id.onboardingCarouselViewPager
                horizontalPadding = dip(24)
                // The 24dp side padding and clipToPadding = false let neighbouring pages draw
                // inside the padding, and the negative 36dp margin pulls them closer to the
                // current page.
                pageMargin = -dip(36)
                clipToPadding = false
                clipChildren = false
            }
            val viewPagerParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
            viewPagerParams.validate()
            viewPager.layoutParams = viewPagerParams
            ocViewPager = viewPager

            val pageIndicator = ankoView({ AnkoInternals.initiateView(it, PageIndicatorView::class.java) }, 0) {
                id = R.id.onboardingCarouselPageIndicator
                setAnimationType(AnimationType.THIN_WORM)
                setInteractiveAnimation(true)
                setRadius(4)
                setDynamicCount(true)
                setUnselectedColor(
                    colorAttr(R.attr.colorOnSurface).withAlpha(
                        (context.attr(R.attr.alphaEmphasisDisabled).float * 255.0f).roundToInt().coerceIn(0, 255)
                    )
                )
                setSelectedColor(colorAttr(R.attr.colorOnSurface))

                // ocViewPager is assigned just above; binding the indicator to it before that
                // would fail on the lateinit field.
                setViewPager(ocViewPager)
            }
            // The 8dp height matches a dot of radius 4.
            val pageIndicatorParams = ConstraintLayout.LayoutParams(wrapContent, dip(8))
            pageIndicatorParams.validate()
            pageIndicator.layoutParams = pageIndicatorParams
            ocPageIndicator = pageIndicator

            // The clone captures every child added above, so it must come after the last addView.
            val set = _ConstraintSet()
            set.clone(this)
            with(set) {
                val views = listOf(ocTitleTv, ocViewPager, ocPageIndicator).toTypedArray()
                // Vertical chain between the toolbar's bottom and the parent's bottom
                chain(
                    views.map { it.id }.toIntArray(),
                    SideView(BOTTOM, ocToolbar),
                    SideViewId(BOTTOM, parentId),
                    CHAIN_SPREAD,
                    null
                )

                // The toolbar's top is held to the parent's top, offset by globalTopWindowInset.
                val toolbarTops = SideSideViewId(TOPS, parentId)
                ocToolbar.connect(
                    SideSideViewIdMargin(toolbarTops.sides, toolbarTops.viewId, globalTopWindowInset),
                    SideSideViewId(HORIZONTAL, parentId)
                )

                val titleHorizontal = SideSideViewId(HORIZONTAL, parentId)
                val title = ocTitleTv.connect(
                    SideSideViewIdMargin(titleHorizontal.sides, titleHorizontal.viewId, dip(24))
                )
                // The title takes 12% of the parent's height and the pager 65%, so in a 1000px
                // parent they get 120px and 650px.
                constrainPercentHeight(title.id, 0.12f)
                setMargin(title.id, BOTTOM, dip(8))

                val pager = ocViewPager.connect(
                    SideSideViewId(HORIZONTAL, parentId)
                )
                constrainPercentHeight(pager.id, 0.65f)
                setMargin(pager.id, BOTTOM, dip(4))

                // Only horizontal centring is set here; the chain gives the indicator its vertical
                // place.
                ocPageIndicator.connect(
                    SideSideViewId(HORIZONTAL, parentId)
                )
            }
            // Writes the edited constraints back onto the container's children.
            set.applyTo(this)
        }
    }
}
