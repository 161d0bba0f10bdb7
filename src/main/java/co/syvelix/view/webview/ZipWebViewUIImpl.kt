/*
 * Builds the layout of a web-view screen in code and hands its key views back through the
 * interface's properties. createView adds a toolbar, a top progress bar, a status-bar cover, the
 * ZipWebView, a looping Lottie loader and an empty-state UI to one ConstraintLayout, then
 * positions them all with a single constraint set. The lateinit views exist only after createView
 * has run. safeRun and safeGetWebView let callers reach the web view without hitting an unassigned
 * lateinit property.
 */
package co.syvelix.view.webview

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.shape.MaterialShapeDrawable
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalProgressBar

open class ZipWebViewUIImpl<T : ZipWebFragment> : ZipWebViewUI<T> {

    override lateinit var webView: ZipWebView
    override lateinit var toolbar: Toolbar
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var topProgressBar: ProgressBar
    override lateinit var loadingIndicator: View

    override var statusBarInset : View? = null


    /**
     * Runs the block only once createView has assigned webView; any earlier call is silently
     * dropped.
     */
    override fun safeRun(block: () -> Unit) {
        if (::webView.isInitialized) {
            block()
        }
    }

    /**
     * Returns null until webView is assigned, and also while the receiver's lifecycle is below
     * CREATED, for example DESTROYED or INITIALIZED.
     */
    override fun LifecycleOwner.safeGetWebView(): ZipWebView? {
        val safeGetWebView = if (::webView.isInitialized && lifecycle.currentState >= Lifecycle.State.CREATED) {
            webView
        } else null
        return safeGetWebView
    }

    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        ankoView({ _ConstraintLayout(it) }, 0) {
            id = R.id.webViewContainer
            setBackgroundColorAttr(android.R.attr.colorBackground)
            layoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Converts 9dp to pixels, so on a screen with density 2.0 this is 18px.
            elevation = 9 * context.resources.displayMetrics.density

            ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.toolbar
                val toolbarElevation = 4 * context.resources.displayMetrics.density
                background = MaterialShapeDrawable.createWithElevationOverlay(context, toolbarElevation)
                    .apply {
                        fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                    }
                elevation = toolbarElevation

                // The toolbar starts GONE, so ConstraintLayout collapses it and the views
                // constrained to its bottom sit directly under the status-bar cover until it is
                // shown.
                visibility = View.GONE
            }.lparams(width = matchConstraint, height = wrapContent).also {
                toolbar = it
            }

            horizontalProgressBar {
                id = R.id.webViewTopProgressBar
                visibility = View.GONE
                setPadding(0, 0, 0, 0)
            }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT).also {
                topProgressBar = it
            }

            // Covers the area behind the status bar, above the toolbar
            statusBarInset = customView<View> {
                id = R.id.webStatusBarInsetView

                // Reads the toolbar's elevation so both surfaces get the same elevation overlay
                // tint; the toolbar must already be assigned above, or the lateinit access throws.
                val elevationValue = toolbar.elevation
                background = MaterialShapeDrawable.createWithElevationOverlay(context, elevationValue)
                    .apply {
                        fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                    }
                elevation = elevationValue
            }.lparams(width = matchConstraint, height = globalTopWindowInset)

            customView<ZipWebView> {
                id = R.id.webView
                setBackgroundColorAttr(R.attr.colorSurface)
                visibility = View.VISIBLE
            }.lparams(width = matchConstraint, height = matchConstraint).also {
                webView = it
            }

            val lottieSize = dimen(R.dimen.lottie_loader_size)
            customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                repeatCount = LottieDrawable.INFINITE
                // Playback starts at construction and repeats forever; hiding the view is left to
                // whoever holds loadingIndicator.
                playAnimation()
            }.lparams(width = lottieSize, height = lottieSize).also {
                loadingIndicator = it
            }

            emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this))
                .apply {
                    // The empty state shows no image on this screen.
                    imageIV.visibility = View.GONE
                }

            val constraintSet = _ConstraintSet().apply {
                // Cloning copies the current child layout params first, so the sizes set by
                // lparams are kept and only the connections below are added.
                clone(this@ankoView)

                // Stacks the views top to bottom: the cover sits at the parent top, then the
                // toolbar, then the progress bar. The web view and the loader span from the
                // toolbar's bottom to the parent's bottom.
                val constrainedViews = arrayOf(
                    statusBarInset!!.connect(SideSideViewId(TOPS, parentId)),
                    toolbar.connect(SideSideView(SideSide(TOP, BOTTOM), statusBarInset!!)),
                    topProgressBar.connect(SideSideView(SideSide(TOP, BOTTOM), toolbar)),
                    webView.connect(
                        SideSideView(SideSide(TOP, BOTTOM), toolbar),
                        SideSideViewId(BOTTOMS, parentId)
                    ),
                    loadingIndicator.connect(
                        SideSideView(SideSide(TOP, BOTTOM), toolbar),
                        SideSideViewId(BOTTOMS, parentId)
                    )
                )

                // Pins each view to both parent sides. With a matchConstraint width this stretches
                // the view to full width, while the fixed-size loader is centred horizontally.
                constrainedViews.forEach {
                    it.connect(SideSideViewId(HORIZONTAL, parentId))
                }
            }
            // Applied last, because the constraints refer to every child, so all of them must
            // already be added and assigned.
            constraintSet.applyTo(this@ankoView)
        }
    }
}
