/*
 * Hosts the dashboard as the base of a child navigation stack and layers an empty-state view and a
 * top-inset background view over the child container. DashboardContainerUiImpl builds the layout
 * through createView, and baseFragmentInit then adds both overlays into that container. Once the
 * activity is created, the shared DashboardViewModel and the child navigator's top-fragment relay
 * drive the overlays. Errors toggle the empty state only while DashboardFragment is on top, and
 * elevation events animate the inset view's depth. Retry taps reveal the dashboard again and are
 * forwarded to the view model.
 */
package co.syvelix.view.home

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.util.NoError
import co.syvelix.util.colorAttr
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.ChildNavControllerFragment
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import com.google.android.material.shape.MaterialShapeDrawable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DashboardContainerFragment : ChildNavControllerFragment(), DashboardContainerUi {
    private lateinit var emptyStateViewUi: EmptyStateViewUI
    private lateinit var statusBarInset: View
    private val uiDelegate = DashboardContainerUiImpl()

    override val trackingPageName: String = "dashboard"

    private val dashboardViewModel: DashboardViewModel by sharedViewModel()

    /**
     * Looks up the base fragment by BASE_FRAGMENT_TAG and throws if nothing is attached under that
     * tag or if it is not a DashboardFragment.
     */
    internal val dashboardFragment: DashboardFragment
        get() = childFragmentManager.findFragmentByTag(BASE_FRAGMENT_TAG)!! as DashboardFragment

    override fun baseFragmentFactory(): AbstractFragment {
        return DashboardFragment()
    }

    /**
     * Adds both overlays into childContainer, so the layout from createView must already exist.
     */
    override fun baseFragmentInit() {
        with(AnkoContext.createDelegate(childContainer)) {
            emptyStateViewUi = EmptyStateViewUIImpl(this).apply {
                actionButton
                    .apply {
                        // Shows the action button so the empty state offers a retry.
                        visibility = View.VISIBLE
                    }
                    .trackedClicks(label = "retry_clicked")
                    .doOnNext {
                        // commitNow applies the show synchronously, so the dashboard is visible
                        // before the overlay is hidden on the next line.
                        childFragmentManager.beginTransaction()
                            .show(dashboardFragment)
                            .commitNow()
                        emptyStateViewContainer.visibility = View.INVISIBLE
                    }
                    .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY, dashboardViewModel.retryClicks::onNext)

                emptyStateViewContainer.apply {
                    setBackgroundColorAttr(android.R.attr.colorBackground)
                    // INVISIBLE rather than GONE keeps the overlay laid out while it is hidden.
                    visibility = View.INVISIBLE
                }
            }

            // Background view covering the top window inset
            statusBarInset = view {
                id = R.id.dashboardStatusBarInsetView
                MaterialShapeDrawable.createWithElevationOverlay(context).also {
                    it.fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                    background = it
                }
                layoutParams = FrameLayout.LayoutParams(matchParent, globalTopWindowInset)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Shows the inset background only while DashboardFragment is the top child and sets it to
        // GONE for any other fragment.
        childNav.topFragmentClassRelay
            .map { cls -> cls == DashboardFragment::class }
            .lifecycleSubscribe { showBaseFragment ->
                statusBarInset.visibility = if (showBaseFragment) View.VISIBLE else View.GONE
            }

        with(dashboardViewModel) {
            // combineLatest re-emits the latest error whenever the top fragment changes, so
            // returning to the dashboard re-applies the current error state. The filter drops
            // emissions while another fragment is on top.
            Observables
                .combineLatest(errors, childNav.topFragmentClassRelay)
                .filter { (_, topFragmentClass) -> topFragmentClass.equals(DashboardFragment::class) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { emptyStateViewUi.handleError(it.first) }
                .map { (error, _) -> error is NoError }
                .lifecycleSubscribe { shouldShowContent -> emptyStateViewUi.emptyStateViewContainer.visibility = if (shouldShowContent) View.INVISIBLE else View.VISIBLE }

            elevateStatusBarEvents
                .lifecycleSubscribe { shouldElevate ->
                    statusBarInset.run {
                        // The target depth is either this dimension or 0, animated over the
                        // overlappingElevationAnimDuration integer.
                        val elevation = context.dimen(R.dimen.overlappingContainerElevation).toFloat()
                        ViewCompat
                            .animate(this)
                            .translationZ(if (shouldElevate) elevation else 0f)
                            .run {
                                // The listener copies the animated translationZ into the
                                // MaterialShapeDrawable so its elevation overlay follows the
                                // animation. The else branch returns the animator unchanged so the
                                // chain continues.
                                if (background is MaterialShapeDrawable) {
                                    setUpdateListener {
                                        (background as? MaterialShapeDrawable)?.translationZ = it.translationZ
                                    }
                                } else this
                            }
                            .setDuration(resources.getInteger(R.integer.overlappingElevationAnimDuration).toLong())
                            .start()
                    }
                }
        }
    }

    /**
     * Layout building is delegated to uiDelegate, which also supplies childContainer.
     */
    override fun createView(ui: AnkoContext<DashboardContainerFragment>): View {
        return uiDelegate.createView(ui)
    }

    override val childContainer: FrameLayout
        get() = uiDelegate.childContainer
}
