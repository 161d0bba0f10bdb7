/*
 * Anko-style builder functions that let the layout DSL create custom views, configure them through
 * an init block and attach them to the enclosing ViewManager. Most delegate to Anko's customView,
 * which builds the view, runs init and adds it to the parent. Three builders first set a generated
 * id and fixed layout params, then run init so callers can override them. The last two build their
 * view by hand through AnkoInternals.
 */
package co.syvelix.view.common.widgets.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.view.ContextThemeWrapper
import co.syvelix.R
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.DividerViewLight
import co.syvelix.view.common.widgets.onboarding.SegmentedProgressBar
import co.syvelix.view.common.widgets.recyclerview.OrientationAwareRecyclerView
import co.syvelix.view.settings.constraintLayoutParams
import co.syvelix.view.webview.ZipNestedWebView
import co.syvelix.view.webview.ZipWebView
import com.airbnb.lottie.LottieAnimationView
import com.journeyapps.barcodescanner.BarcodeView
import com.robinhood.ticker.TickerView
import com.wang.avi.AVLoadingIndicatorView
import io.supercharge.shimmerlayout.ShimmerLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.zipWebView(init: ZipWebView.() -> Unit = {}) = customView<ZipWebView>(0, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.zipNestedWebView(init: ZipNestedWebView.() -> Unit = {}) = customView<ZipNestedWebView>(0, init)

/**
 * The theme resource is passed through to customView. The default of 0 keeps the parent context
 * unwrapped.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.shimmerLayout(theme: Int = 0, init: ShimmerLayout.() -> Unit = {}) = customView<ShimmerLayout>(theme, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.lottieAnimation(theme: Int = 0, init: LottieAnimationView.() -> Unit = {}) = customView<LottieAnimationView>(theme, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.avLoadingIndicator(init: AVLoadingIndicatorView.() -> Unit = {}) = customView<AVLoadingIndicatorView>(0, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.bottomSheetLayout(init: BottomSheetLayout.() -> Unit = {}) = customView<BottomSheetLayout>(0, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.orientationAwareRecyclerView(init: OrientationAwareRecyclerView.() -> Unit = {}) = customView<OrientationAwareRecyclerView>(0, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.segmentedProgressBar(init: SegmentedProgressBar.() -> Unit = {}) = customView<SegmentedProgressBar>(0, init)

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.xiaomiTintedStatusBarInset(init: View.() -> Unit = {}): View = customView<View>(0) {
  // Each call gets a fresh generated id, so every inset view can be referenced separately.
  id = View.generateViewId()
  backgroundColorResource = R.color.black_35a
  // The height is globalTopWindowInset as read at creation time. A later change to the inset does
  // not resize this view.
  layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, globalTopWindowInset)
  // init runs after the defaults, so the caller's id, colour or layout params replace the ones set
  // above.
  init()
}

@Suppress("NOTHING_TO_INLINE", "CI")
inline fun ViewManager.dividerView(init: View.() -> Unit = {}): DividerView = customView<DividerView>(0) {
  id = View.generateViewId()
  // dip(1) turns 1dp into pixels, for example 3 px on a density-3.0 screen.
  layoutParams =
      constraintLayoutParams(height = dip(1))
  // As in the inset builder, init comes last so callers can replace these params.
  init()
}

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.dividerViewLight(init: View.() -> Unit = {}): DividerViewLight = customView<DividerViewLight>(0) {
  id = View.generateViewId()
  // Width fills the parent and height is 1dp. These are plain margin params rather than constraint
  // params as in dividerView.
  layoutParams = ViewGroup.MarginLayoutParams(matchParent, dip(1))
  init()
}

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.barcodeScanner(init: BarcodeView.() -> Unit = { }): BarcodeView {
  // Wraps the parent context in each listed theme; the list is empty, so the parent context is used
  val context = mutableListOf<Int>().fold<Int, Context>(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }
  // This builder has no theme argument, so the view always gets the parent's context.
  val view = BarcodeView(context)
  view.init()
  // The view is attached only after init has configured it, matching the order customView uses.
  AnkoInternals.addView(this, view)
  return view
}

@Suppress("NOTHING_TO_INLINE")
inline fun ViewManager.tickerView(init: TickerView.() -> Unit = { }): TickerView {
  // Wraps the parent context in each listed theme; the list is empty, so the parent context is used
  val context = mutableListOf<Int>().fold<Int, Context>(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }
  val view = TickerView(context)
  view.init()
  // init has already run, so the view is fully configured before it joins the parent.
  AnkoInternals.addView(this, view)
  return view
}
