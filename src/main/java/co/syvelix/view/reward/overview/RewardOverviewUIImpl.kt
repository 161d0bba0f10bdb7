/*
 * Builds the reward overview screen in code with Anko and shows or hides its parts by page state.
 * createView must run before render, because render reads lateinit views that only createView
 * assigns. The root ConstraintLayout stacks, from top to bottom, a status bar inset view, a
 * toolbar, a scrolling section container and a terms-and-conditions button. An error view lies
 * over the whole root. The scroll position drives toolbar and inset elevation through
 * animateElevation, so both rise together once content passes under them.
 */
package co.syvelix.view.reward.overview

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import co.syvelix.R
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.util.colorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.common.widgets.custom._Group
import co.syvelix.view.reward.overview.activity.RewardActivitySectionUI
import co.syvelix.view.reward.overview.activity.RewardActivitySectionUIImpl
import co.syvelix.view.reward.overview.balance.RewardBalanceSectionUI
import co.syvelix.view.reward.overview.balance.RewardBalanceSectionUIImpl
import co.syvelix.view.reward.overview.feed.RewardFeedSectionUI
import co.syvelix.view.reward.overview.feed.RewardFeedSectionUIImpl
import co.syvelix.view.settings.constraintLayoutParams

import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.core.scrollChangeEvents
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.view

/**
 * Holds references to the built views so that render and outside callers can reach them after
 * createView has assigned each one.
 */
class RewardOverviewUIImpl : RewardOverviewUI {

    override lateinit var containerCL: ConstraintLayout

    override lateinit var toolbar: Toolbar
    override lateinit var sectionContainerNSV: NestedScrollView

    override lateinit var statusBarInset: View

    override lateinit var emptyStateUI: EmptyStateViewUI
    override lateinit var sectionContainerCL: ConstraintLayout
    override lateinit var balanceSectionUI: RewardBalanceSectionUI
    override lateinit var feedSectionUI: RewardFeedSectionUI
    override lateinit var activitySectionUI: RewardActivitySectionUI

    override lateinit var termsAndConditionsButton: MaterialButton
    override lateinit var termsAndConditionsDivider: View
    override lateinit var termsAndConditionsGroup: _Group

    /**
     * Exactly one of the error view and the scroll view is shown for ERROR_STATE or CONTENT, and
     * neither for any other state. INVISIBLE keeps both measured in the constraint layout, so
     * toggling them does not shift the other views.
     */
    override fun render(viewData: RewardOverviewPageViewData): Unit = with(viewData) {
        with(emptyStateUI) {
            emptyStateViewContainer.visibility =
                if (viewState == ViewState.ERROR_STATE) View.VISIBLE else View.INVISIBLE
        }

        sectionContainerNSV.visibility = if (viewState == ViewState.CONTENT) View.VISIBLE else View.INVISIBLE

        when (viewState) {
            ViewState.ERROR_STATE -> {
                // A null exception falls back to IOResponse.UNKNOWN_ERROR, so the error view
                // always gets an error to show.
                val error = exception?.convertToIOError() ?: IOResponse.UNKNOWN_ERROR
                emptyStateUI.handleError(error)
            }
            else -> Unit
        }
    }

    /**
     * The order of creation matters: every view named in the ConstraintSet at the end must already
     * be assigned, or reading its lateinit property throws UninitializedPropertyAccessException.
     */
    override fun createView(ui: AnkoContext<RewardOverviewFragment>) = with(ui) {
        ankoView({ _ConstraintLayout(it) }, theme = 0) {
            containerCL = this
            id = R.id.rewardOverviewContainerCL

            backgroundColor = Color.WHITE

            // Its height equals the top window inset, which reserves the status bar area above the
            // toolbar. Its MaterialShapeDrawable background lets animateElevation tint it by
            // elevation.
            statusBarInset = view {
                id = R.id.dashboardStatusBarInsetView
                background = MaterialShapeDrawable.createWithElevationOverlay(context).apply {
                    fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                }
                elevation = 0f

                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    globalTopWindowInset
                )
            }

            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.toolbar

                // Starts with zero elevation and uses the same background colour as the inset
                // view, so both look like one surface until scrolling raises them.
                background = MaterialShapeDrawable.createWithElevationOverlay(context, 0f).apply {
                    fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                }
                elevation = 0f

                title = context.getString(R.string.cashback_overview_toolbar_title)
            }.lparams(width = matchConstraint)

            // The delegate adds the error view straight into the root. Its match-constraint size,
            // together with the ALL-of-parent connection below, makes it span the whole screen,
            // toolbar included.
            emptyStateUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
                emptyStateViewContainer.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
                actionButton.visibility = View.VISIBLE
            }

            createContentScrollView()

            // The group starts GONE. The divider and the button are built inside its scope, and
            // their layout params come from the group.
            termsAndConditionsGroup = _Group(this).apply {
                id = View.generateViewId()
                visibility = View.GONE

                termsAndConditionsDivider = customView<DividerView> {
                    id = View.generateViewId()
                    layoutParams = this@apply.constraintLayoutParams(height = context.dip(1))
                }

                termsAndConditionsButton =
                    ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                        layoutParams = this@apply.constraintLayoutParams()
                        id = R.id.rewardTermsAndConditionsButton
                        textColorResource = R.color.card_view_disclaimer
                        // The non-null assertion throws if the chevron drawable cannot be loaded.
                        // The icon sits at the end edge, 22dp away from the text.
                        AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!.also {
                            compoundDrawablePadding = context.dip(22)
                            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, it, null)
                        }
                        gravity = Gravity.CENTER_VERTICAL
                        setText(R.string.clickable_terms_conditions)
                    }

                customView<DividerView> {
                    id = View.generateViewId()
                    layoutParams = this@apply.constraintLayoutParams(height = context.dip(1))
                }
            }

            // clone copies the current layout params of the children, connect edits that copy, and
            // applyTo writes the result back onto the root.
            _ConstraintSet().apply {
                clone(this@ankoView)

                statusBarInset.connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )

                toolbar.connect(
                    TOP to BOTTOM of statusBarInset,
                    HORIZONTAL of parentId
                )

                // The scroll view is stretched from the toolbar's bottom down to the divider above
                // the button, so its content never slides under the terms button.
                sectionContainerNSV.connect(
                    TOP to BOTTOM of toolbar,
                    HORIZONTAL of parentId,
                    BOTTOM to TOP of termsAndConditionsDivider
                )

                // The button is pinned to the bottom of the parent, and the divider sits on top of
                // it with a 16dp start inset.
                termsAndConditionsButton.connect(
                    BOTTOMS of parentId,
                    HORIZONTAL of parentId
                )

                termsAndConditionsDivider.connect(
                    BOTTOM to TOP of termsAndConditionsButton,
                    STARTS of parentId margin context.dip(16),
                    ENDS of parentId
                )

                emptyStateUI.emptyStateViewContainer.connect(
                    ALL of parentId
                )

                applyTo(this@ankoView)
            }
        }
    }

    /**
     * Builds the scrolling area and the nested layout that stacks the balance, feed and activity
     * sections. It also wires scroll events to the elevation animation.
     */
    private fun _ConstraintLayout.createContentScrollView() {
        sectionContainerNSV = nestedScrollView {
            id = R.id.rewardOverviewSectionContainerNSV
            // isFillViewport stretches the inner layout to at least the viewport height, so short
            // content still fills the screen.
            isFillViewport = true
            overScrollMode = View.OVER_SCROLL_NEVER

            sectionContainerCL = ankoView({ _ConstraintLayout(it) }, theme = 0) {
                id = R.id.rewardSectionContainerCL

                // One shared delegate adds all three section views as children of the same inner
                // ConstraintLayout, which the constraint set below then arranges.
                val delegate = AnkoContext.createDelegate(this)
                balanceSectionUI = RewardBalanceSectionUIImpl(delegate)
                feedSectionUI = RewardFeedSectionUIImpl(delegate)
                activitySectionUI = RewardActivitySectionUIImpl(delegate).apply {
                    // A vertical bias of 0 keeps the activity section up against the feed section
                    // when the filled viewport leaves extra height. The extra space then falls
                    // below it.
                    containerCL.lparams(width = matchParent, height = wrapContent) {
                        verticalBias = 0f
                    }
                }

                _ConstraintSet().apply {
                    clone(this@ankoView)

                    // Spacing from top to bottom: balance 8dp from the top with 16dp side margins,
                    // feed 40dp below balance, activity 40dp below feed and 40dp above the bottom.
                    balanceSectionUI.containerFL.connect(
                        HORIZONTAL of parentId margin context.dip(16),
                        TOPS of parentId margin context.dip(8)
                    )

                    feedSectionUI.containerCL.connect(
                        TOP to BOTTOM of balanceSectionUI.containerFL margin context.dip(40)
                    )

                    activitySectionUI.containerCL.connect(
                        TOP to BOTTOM of feedSectionUI.containerCL margin context.dip(40),
                        BOTTOMS of parentId margin context.dip(40)
                    )

                    applyTo(this@ankoView)
                }
            }.lparams(width = matchParent, height = wrapContent)

            // Raise the toolbar and status bar inset once the content scrolls beneath them
            scrollChangeEvents()
                .map { it.scrollY > globalTopWindowInset }
                .distinctUntilChanged()
                .`as`(AutoDispose.autoDisposable<Boolean>(detaches().take(1).ignoreElements()))
                .subscribe { isScrolled ->
                    toolbar.animateElevation(isScrolled)
                    // The stream emits only when the threshold is crossed. With a 24px inset,
                    // scrolling through 10, 30, 50 and then 5 gives true at 30 and false at 5.
                    // AutoDispose ends the subscription on the first detach of the scroll view.
                    statusBarInset.animateElevation(isScrolled)
                }
        }.lparams(width = matchConstraint, height = matchConstraint)
    }

    /**
     * Animates translationZ to the overlappingContainerElevation dimension when raised, or to 0
     * when lowered, over the overlappingElevationAnimDuration integer.
     */
    private fun View.animateElevation(isElevated: Boolean) {
        val elevation = context.dimen(R.dimen.overlappingContainerElevation).toFloat()
        ViewCompat.animate(this)
            .translationZ(if (isElevated) elevation else 0f)
            .let { animator ->
                if (background is MaterialShapeDrawable) {
                    // Keep the drawable's elevation overlay in step with the animated translation
                    animator.setUpdateListener { view ->
                        (this.background as? MaterialShapeDrawable)?.translationZ = view.translationZ
                    }
                } else {
                    // Both branches yield the same ViewPropertyAnimatorCompat, so the duration and
                    // start calls that follow apply in either case.
                    animator
                }
            }
            .setDuration(resources.getInteger(R.integer.overlappingElevationAnimDuration).toLong())
            .start()
    }
}
