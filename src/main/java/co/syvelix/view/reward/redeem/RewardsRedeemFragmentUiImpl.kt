/*
 * Builds the rewards redeem screen in code with Anko as one ConstraintLayout, and keeps each child
 * view in a lateinit field that the RewardsRedeemFragmentUi interface exposes. It then switches
 * the overlays for the loading, content and empty or error states. createView must run before
 * setupViewState or any field read, because the fields are only assigned inside it. Children are
 * first added with rough layout params, then a _ConstraintSet cloned from the container positions
 * them and is applied at the end. The mask, the indicator and the empty-state container are
 * stacked above the content through elevation and z, so changing state only toggles their
 * visibility.
 */
package co.syvelix.view.reward.redeem

import android.animation.LayoutTransition
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import co.syvelix.R
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Title1Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

/**
 * Every field is lateinit and set only inside createView, so reading one before that throws
 * UninitializedPropertyAccessException.
 */
class RewardsRedeemFragmentUiImpl : RewardsRedeemFragmentUi {

    override lateinit var container: ConstraintLayout
    override lateinit var emptyStateViewUI: EmptyStateViewUI

    override lateinit var redeemBtn: MaterialButton
    override lateinit var loadingRedeemAnimView: LottieAnimationView
    override lateinit var loadingRedeemAnimTextTv: TextView
    override lateinit var redeemErrorIv: ImageView

    override lateinit var titleTv: TextView
    override lateinit var subtitleTv: TextView
    override lateinit var giftboxRedeemGraphicAv: LottieAnimationView
    override lateinit var titleGuideline: Guideline

    override lateinit var loadingMaskFrame: FrameLayout
    override lateinit var loadingIndicator: LottieAnimationView

    override fun createView(ui: AnkoContext<RewardsRedeemFragment>): View = with(ui) {
        ankoView({ _ConstraintLayout(it) }, 0) {
            id = R.id.cashbackRedeemContainer
            container = this
            setBackgroundColorAttr(android.R.attr.colorBackground)
            // The container has a LayoutTransition, so the visibility changes made later in
            // setupViewState are animated rather than applied instantly.
            layoutTransition = LayoutTransition()

            // Giftbox graphic animation
            giftboxRedeemGraphicAv = customView<LottieAnimationView> {
                id = R.id.cashbackRedeemGraphicAnimationView
                setAnimation(R.raw.cashback_giftbox_anim)
                playAnimation()
                // A repeatCount of -1 loops the giftbox animation without end, so it never needs
                // restarting.
                repeatCount = -1
            }.lparams(matchConstraint, matchConstraint)

            // Title Text
            titleTv = ankoView({ Title1Bold.textViewFactory(it) }, 0) {
                id = R.id.cashbackRedeemTitleTv
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }.lparams(matchConstraint, wrapContent)

            // Subtitle Text
            subtitleTv = ankoView({ Body2.textViewFactory(it) }, 0) {
                id = R.id.rewardsRedeemSubtitleTv
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                textColorResource = R.color.zipGreyMedium
            }.lparams(matchConstraint, wrapContent)

            // Title Guideline
            titleGuideline = ankoView({ Guideline(it) }, 0) {
                // A ConstraintSet can only refer to views that have ids, so the guideline gets a
                // generated one.
                id = View.generateViewId()
            }.lparams(wrapContent, wrapContent) {
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                // For example, in an 800px-tall container the guideline sits 320px from the top,
                // and the title's top is pinned to it.
                guidePercent = 0.4f // represents 40%
            }

            // Loading Redeem Button Anim
            loadingRedeemAnimView = customView<LottieAnimationView> {
                visibility = View.GONE
                id = R.id.loadingRedeemAnimView
                // The String overload loads the animation by file name from assets, while the
                // other Lottie views use raw resources.
                setAnimation("loadingandtick.json")
            }.lparams(dip(50), dip(50))

            // Redeem Button
            redeemBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.AppTheme) {
                id = R.id.cashbackRedeemButton
                backgroundColorResource = R.color.zipActiveBlue
            }.lparams(matchConstraint, wrapContent)

            // Loading Redeem Button text
            loadingRedeemAnimTextTv = ankoView({ Body2.textViewFactory(it) }, 0) {
                visibility = View.GONE
                id = R.id.cashbackLoadingRedeemAnimView
                textColorResource = R.color.zipLightGrey
            }

            // Error Redeem Image
            redeemErrorIv = imageView {
                visibility = View.GONE
                id = R.id.cashbackLoadingRedeemIconIv
                setImageResource(R.drawable.ic_failed)
            }.lparams(dip(50), dip(50))

            // Loading mask
            loadingMaskFrame = frameLayout {
                id = R.id.rewardsLoadingMaskFl
                // Elevation 100 draws the mask above all content, and the indicator's 101 keeps it
                // just above the mask.
                elevation = 100f
                backgroundColorResource = R.color.white
            }.lparams(matchParent,matchParent)

            // Loading indicator
            loadingIndicator = customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                repeatCount = -1
                elevation = 101f
            }.lparams(dimen(R.dimen.lottie_loader_size), dimen(R.dimen.lottie_loader_size))

            // Error view
            emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
                // A z of 1111 puts the empty or error view above both the mask (100) and the
                // indicator (101), so it covers them in the error states.
                z = 1111f

                actionButton.visibility = View.VISIBLE

                emptyStateViewContainer.apply {
                    z = 1111f
                    setBackgroundColorAttr(android.R.attr.colorBackground)
                    // It starts INVISIBLE rather than GONE, so it keeps its laid-out size and
                    // stays hidden until setupViewState shows it.
                    visibility = View.INVISIBLE
                }
            }

            val constraintSet = _ConstraintSet()
            // clone copies the current params of the children already added, so every view must be
            // created above this line before constraints are set.
            constraintSet.clone(this)
            constraintSet.apply {
                // The title gets 16dp side margins on small screens and 50dp otherwise.
                val margin = if (ui.ctx.isSmallScreenSize()) dip(16) else dip(50)

                titleTv.connect(
                    HORIZONTAL of parentId with margin,
                    TOPS of titleGuideline
                )
                // A bias of 0.0 keeps the title at its top anchor instead of centring it.
                setVerticalBias(titleTv.id, 0.0f)

                subtitleTv.connect(
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of titleTv with dip(16),
                    BOTTOM to TOP of redeemBtn
                )
                // The subtitle is anchored between the title and the button, and a bias of 0.0
                // keeps it 16dp under the title, leaving the spare space below it.
                setVerticalBias(subtitleTv.id, 0.0f)

                // The button sits 32dp above the bottom on small screens and 50dp otherwise, and
                // 16dp in from each side.
                val redeemMargin = if (ui.ctx.isSmallScreenSize()) dip(32) else dip(50)
                redeemBtn.connect(
                    BOTTOMS of parentId with redeemMargin,
                    HORIZONTAL of parentId with dip(16)
                )

                // The graphic has match-constraint sizes, so it fills the band from the parent top
                // to the title, inset by 75dp on each side.
                giftboxRedeemGraphicAv.connect(
                    HORIZONTAL of parentId with dip(75),
                    TOPS of parentId,
                    BOTTOM to TOP of titleTv
                )

                // Put loadingRedeemAnimView and redeemErrorIv
                // centred over redeemBtn
                listOf(loadingRedeemAnimView,redeemErrorIv).forEach {
                    // VERTICAL of redeemBtn centres each view on the button's vertical span, so
                    // the animation or error icon overlays the button itself.
                    it.connect(
                        HORIZONTAL of parentId,
                        VERTICAL of redeemBtn
                    )
                }

                // Put loading mask on top of elements
                loadingMaskFrame.connect(
                    ALL of parentId
                )

                // The indicator has a fixed size and is constrained on all sides, so it is centred
                // in the container above the mask.
                loadingIndicator.connect(
                    ALL of parentId
                )

                emptyStateViewUI.emptyStateViewContainer.connect(
                    ALL of parentId
                )

                // Put loadingRedeemAnimView text below loadingRedeemAnimView
                val verticalMargin = if (ui.ctx.isSmallScreenSize()) dip(2) else dip(8)
                loadingRedeemAnimTextTv.connect(
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of loadingRedeemAnimView with verticalMargin
                )
            }
            // Applying the set writes the constraints back onto the container's children; before
            // this, they carry only the placeholder params.
            constraintSet.applyTo(this)
        }
    }

    /**
     * Only the overlays change here; the content views underneath are never hidden by this method.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {

            // The mask hides the content while the indicator plays, and any earlier error view is
            // removed.
            ViewState.LOADING -> {
                loadingMaskFrame.visibility = View.VISIBLE
                loadingIndicator.apply {
                    visibility = View.VISIBLE
                    playAnimation()
                }
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }

            ViewState.CONTENT -> {
                loadingMaskFrame.visibility = View.GONE
                loadingIndicator.apply {
                    visibility = View.GONE
                    // The animation is cancelled as well as hidden, so the looping indicator does
                    // not keep running out of sight.
                    cancelAnimation()
                }
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }

            // The empty and error states share one layout: the mask stays up, the indicator stops,
            // and the empty-state container, which has the highest z, is shown above everything.
            ViewState.EMPTY_STATE, ViewState.ERROR_STATE -> {

                loadingMaskFrame.apply {
                    visibility = View.VISIBLE
                }

                loadingIndicator.apply {
                    visibility = View.GONE
                    cancelAnimation()
                }

                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }
        }
    }


}
