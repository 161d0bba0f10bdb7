/*
 * Builds the tap-and-zip screen with the Anko DSL. An outer constraint layout holds a status-bar
 * inset strip and a nested scroll view, whose inner constraint layout carries the title row and
 * whatever the implementer adds in createContent. An empty-state view and a looping loading
 * animation sit on top of these. Each builder stores its views in the interface properties so the
 * implementing fragment UI can reach them, then places them by cloning a constraint set and
 * applying it back to the same layout. createBaseUi is the entry point that fills these
 * properties.
 */
package co.syvelix.view.tapandzip

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.util.setIconResource
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView

/**
 * Layouts and definitions for [TapAndZipFragment]
 */
@Suppress("DEPRECATION")
interface TapAndZipUi<in T : TapAndZipFragment> : AnkoComponent<T> {

    var container: ConstraintLayout
    var statusBarInset: View

    var tapAndZipTitleTv: TextView
    var needHelpTextButton: MaterialButton
    var loadingIndicator: LottieAnimationView

    var scrollView: NestedScrollView
    var innerContainer: ConstraintLayout

    var emptyStateViewUI: EmptyStateViewUI

    /**
     * Hook for screen-specific views inside innerContainer; it runs after createTopSectionView, so
     * its views can be constrained against the title and the help button.
     */
    fun _ConstraintLayout.createContent()

    fun createBaseUi(ui: AnkoContext<T>): _ConstraintLayout = with(ui) {
        ankoView({ _ConstraintLayout(it) }, theme = 0) {
            container = this
            // Animates children being added, removed or changing visibility, such as the loading
            // indicator.
            layoutTransition = LayoutTransition()

            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

            createStatusBarInset()

            // The height is matchConstraint, so the scroll view gets its height from the top and
            // bottom constraints applied at the end of this method.
            scrollView = nestedScrollView {
                id = R.id.tapAndZipPageNestedScrollView

                overScrollMode = View.OVER_SCROLL_NEVER
                layoutTransition = LayoutTransition()

                innerContainer = ankoView({ _ConstraintLayout(it) }, theme = 0) {
                    id = R.id.tapAndZipInnerContainer

                    layoutTransition = LayoutTransition()

                    createTopSectionView()

                    createContent()

                }.lparams(matchParent, matchParent)

            }.lparams(matchParent, matchConstraint)

            // The empty state and the loader are added after the scroll view, so they come later
            // in child order and draw above it.
            setupViewManagerViewStates()

            // Scroll view sits below the status bar inset and fills the rest of the container
            _ConstraintSet().apply {
                clone(this@ankoView)
                // The top margin equals the inset strip's height, so the scroll view starts
                // exactly where that strip ends.
                scrollView.connect(
                    SideSideViewIdMargin(TOPS, parentId, globalTopWindowInset),
                    SideSideViewId(BOTTOMS, parentId)
                )
                applyTo(this@ankoView)
            }
        }
    }

    fun _ConstraintLayout.createStatusBarInset() {

        statusBarInset = ankoView({ AnkoInternals.initiateView(it, View::class.java) }, theme = 0) {
            id = R.id.tapAndZipFragmentStatusBarInsetView
            // Filled with the theme's colorBackground so the strip matches the page background
            // behind the status bar.
            background = MaterialShapeDrawable.createWithElevationOverlay(context).apply {
                fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
            }
        }.lparams(matchParent, globalTopWindowInset)

        _ConstraintSet().apply {
            clone(this@createStatusBarInset)
            // Only the top is constrained; the width already matches the parent.
            statusBarInset.connect(
                SideSideViewId(TOPS, parentId)
            )
            applyTo(this@createStatusBarInset)
        }

    }

    fun _ConstraintLayout.createTopSectionView() {

        tapAndZipTitleTv = ankoView({ Title2Bold.textViewFactory(it) }, theme = 0) {
            id = R.id.tapAndZipTitleTv

            setText(R.string.tap_n_zip_title_message)

        }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The theme overlay styles this MaterialButton as a text button that looks like an image
        // button.
        needHelpTextButton = ankoView(
            AnkoMaterialComponents.MATERIAL_BUTTON,
            theme = R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
        ) {
            id = R.id.tapAndZipToolbarHelpButton

            iconTint = AppCompatResources.getColorStateList(context, R.color.zipActiveBlue)

            // A 24dp icon inside the 32dp square button leaves 4dp on each side.
            iconSize = context.dip(24)

            setIconResource(R.drawable.ic_help)
        }.lparams(
            width = context.dip(32),
            height = context.dip(32)
        )

        _ConstraintSet().apply {
            clone(this@createTopSectionView)
            // The title spans the full width between 16dp side margins.
            tapAndZipTitleTv.connect(
                SideSideViewIdMargin(HORIZONTAL, parentId, context.dip(16)),
                SideSideViewIdMargin(TOPS, parentId, context.dip(28))
            )
            // The button's top is aligned with the title's top, and its end uses the same 16dp
            // margin, so it sits over the title's end edge.
            needHelpTextButton.connect(
                SideSideView(TOPS, tapAndZipTitleTv),
                SideSideViewIdMargin(ENDS, parentId, context.dip(16))
            )
            applyTo(this@createTopSectionView)
        }

    }

    private fun _ConstraintLayout.setupViewManagerViewStates() {

        // The container starts INVISIBLE, so it keeps its layout space but is not drawn. Its
        // action button is already visible, so it appears as soon as the container is shown.
        emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
            actionButton.visibility = View.VISIBLE
            emptyStateViewContainer.run {
                setBackgroundColorAttr(android.R.attr.colorBackground)
                visibility = View.INVISIBLE
            }
        }

        loadingIndicator = ankoView({ AnkoInternals.initiateView(it, LottieAnimationView::class.java) }, theme = 0) {
            id = R.id.loadingIndicatorAnimation
            setAnimation(R.raw.lottie_loading_indicator)
            // Loops without end once playing; playback is not started here.
            repeatCount = LottieDrawable.INFINITE
        }.lparams(
            width = context.dimen(R.dimen.lottie_loader_size),
            height = context.dimen(R.dimen.lottie_loader_size)
        )

        _ConstraintSet().apply {
            clone(this@setupViewManagerViewStates)
            // Constraining all sides to the parent centres the fixed-size loader in the container.
            loadingIndicator.connect(
                SideSideViewId(ALL, parentId)
            )
            applyTo(this@setupViewManagerViewStates)
        }

    }

}
