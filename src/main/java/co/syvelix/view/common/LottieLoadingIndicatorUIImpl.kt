/*
 * Builds a full-screen loading overlay for a fragment's Anko UI, choosing between a compact
 * animation-only layout and a larger layout with a background image, animation and message.
 * createView reads loadingType once, so it must be set before the view is created, and any value
 * other than the two constants throws. Each layout is a clickable constraint layout with a
 * translucent background whose children are positioned by cloning the layout into a constraint set
 * after they are added, then applying it back.
 */
package co.syvelix.view.common

import android.view.View
import android.view.ViewManager

import androidx.fragment.app.Fragment

import co.syvelix.R
import co.syvelix.view.common.theme.Body2Medium

import com.airbnb.lottie.LottieAnimationView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.wrapContent

/**
 * An implementation of [LottieLoadingIndicatorUI] for loading the Lottie Indicator
 */
class LottieLoadingIndicatorUIImpl<T : Fragment> : LottieLoadingIndicatorUI<T> {

    // 0 selects the short loader, 1 the long one
    override var loadingType: Int = LOADING_LENGTH_LONG

    override fun createView(ui: AnkoContext<T>): View = when (loadingType) {
        LOADING_LENGTH_SHORT -> createShortLoaderView(ui)
        LOADING_LENGTH_LONG -> createLongLoaderView(ui)
        else -> throw IllegalArgumentException("Duration value can only be either LOADING_LENGTH_SHORT or LOADING_LENGTH_LONG")
    }

    private fun createShortLoaderView(parent: ViewManager): _ConstraintLayout =
        parent.ankoView({ _ConstraintLayout(it) }, theme = 0) {
            // A clickable overlay consumes touches itself, so taps do not reach the views
            // underneath while loading.
            isClickable = true
            backgroundColorResource = R.color.white_50a

            val animation = customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                // In Lottie a repeat count of -1 means the animation loops until stopped.
                repeatCount = -1
                playAnimation()
            }.lparams(dimen(R.dimen.lottie_loader_size), dimen(R.dimen.lottie_loader_size))

            // Set up constraints on LottieAnimationView
            _ConstraintSet().apply {
                // Clone only after the children exist, so the set holds their ids and the
                // constraints added next apply to them.
                clone(this@ankoView)
                // Tying every side to the parent centres the animation in the overlay.
                connect(animation, SideSideViewId(ALL, parentId))
                applyTo(this@ankoView)
            }
        }

    private fun createLongLoaderView(parent: ViewManager): _ConstraintLayout =
        parent.ankoView({ _ConstraintLayout(it) }, theme = 0) {
            isClickable = true
            backgroundColorResource = R.color.black_50a

            val background = imageView {
                id = R.id.loadingIndicatorBackgroundView
                setImageResource(R.drawable.bg_lottie_loading_indicator_long)
            }

            val animation = customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimationView
                setAnimation(R.raw.lottie_loading_indicator_long)
                repeatCount = -1
                playAnimation()
            }.lparams(dip(216), dip(105))

            // Its width is matchConstraint, so with the 16dp side margins below it spans the
            // background's width minus 32dp.
            val message = ankoView({ Body2Medium.textViewFactory(it) }, theme = 0) {
                id = R.id.loadingIndicatorTV
                isAllCaps = false
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setText(R.string.loading_indicator_message)
            }.lparams(matchConstraint, wrapContent)

            _ConstraintSet().apply {
                clone(this@ankoView)

                // Animation centred horizontally on the background, sitting above the message
                connect(
                    animation,
                    SideSideView(HORIZONTAL, background),
                    SideSideViewMargin(SideSide(BOTTOM, TOP), message, dip(10))
                )

                // The background is centred in the overlay, and the animation and message are then
                // placed relative to it.
                connect(background, SideSideViewId(ALL, parentId))

                // The message sits 24dp above the background's bottom edge, and the animation is
                // stacked 10dp above the message.
                connect(
                    message,
                    SideSideViewMargin(BOTTOMS, background, dip(24)),
                    SideSideViewMargin(HORIZONTAL, background, dip(16))
                )

                applyTo(this@ankoView)
            }
        }
}
