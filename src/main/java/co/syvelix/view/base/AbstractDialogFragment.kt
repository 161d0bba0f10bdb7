/*
 * Bottom-sheet dialog base that adds page-view tracking, a coroutine job tied to start and stop, a
 * keyed map of Rx disposables and pincode-gated visibility events. Visibility changes from
 * setUserVisibleHint, onResume, onPause and onHiddenChanged go into a BehaviorSubject.
 * userVisibilityEvents waits for the pincode subject to report PASSED unless isBeforePincode is
 * set, and drops repeated values. onActivityCreated logs a page view on each true emission. The
 * tracking extensions delegate to the hosting AbstractActivity, so the fragment must be attached
 * to one.
 */
package co.syvelix.view.base

import android.content.ContextWrapper
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.util.CoroutineLifecycleOwner
import co.syvelix.util.EventType
import co.syvelix.util.MissingTrackingValueException
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.ZipLogger
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.unwrap
import co.syvelix.view.NavigationViewModel

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.Job

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractDialogFragment : BottomSheetDialogFragment(), RetrofitLifecycleOwner,
    CoroutineLifecycleOwner, TrackingContext, ZipLogger {

    /**
     * LinkedHashMap keeps disposables in insertion order under their string keys.
     */
    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    open val shouldTrackPageViews: Boolean = true

    override val trackingPageName: String by lazy { javaClass.simpleName.also {
        if (shouldTrackPageViews) {
            // The class simple name is only a fallback, so reaching it while page views are
            // tracked is treated as a missing value.
            val e = MissingTrackingValueException("Fragment trackingPageName missing")
            // Throws outside of production builds, only reported in production
            if ("production" != "production") {
                throw e
            }
            // The exception is reported without being thrown, and `also` still returns the simple
            // name as the page name.
            logNonFatalException(e)
        }
    } }

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var lifecycleJob: Job

    override val trackingFunnelName: String? = null
    override val trackingAccountName: String? = null
    override val trackingLabelName: String? = null
    override val trackingValueName: String? = null

    /**
     * Resolved from Koin by the PIN_CODE name; as a BehaviorSubject it hands its latest status to
     * each new subscriber.
     */
    protected val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    private val _userVisibilityEvents: BehaviorSubject<Boolean> by lazy {
        // Lazy, so it is seeded with the visibility hint current at first use, and it replays the
        // latest value to late subscribers.
        BehaviorSubject.createDefault(userVisibleHint)
    }

    open val isBeforePincode: Boolean = false

    val nav: NavigationViewModel by sharedViewModel()

    /**
     * Throws if the fragment is detached or its activity is not an AbstractActivity.
     */
    val act: AbstractActivity
        get() = requireActivity() as AbstractActivity

    /**
     * Navigation view model shared through the activity, keyed by the parent fragment's class name
     */
    protected val parentChildNav: NavigationViewModel
        get() = getSharedViewModel(requireParentFragment().javaClass.name)

    /**
     * True when the dialog is added straight to the activity instead of being nested in another
     * fragment.
     */
    val isContainerNav: Boolean
        get() = parentFragment == null

    /**
     * Emits visibility changes; unless shown before the pincode, only after the pincode has passed
     */
    protected val userVisibilityEvents: Observable<Boolean>
        get() = (_userVisibilityEvents as Observable<Boolean>)
            .run {
                // Subscription to the visibility subject starts at the first PASSED status; for
                // example, a true hint set before unlocking is replayed and emitted once the
                // pincode passes.
                if (!isBeforePincode) delaySubscription(pincodeSubject.filter { it == PincodeStatus.PASSED })
                else this
            }
            .distinctUntilChanged()

    protected open fun logPageView() {
        logEvent(EventType.PAGE_VIEW, trackingPageName)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Maps show and hide onto the visibility hint, so hiding the dialog emits false.
        userVisibleHint = !hidden
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Every hint change is pushed; distinctUntilChanged downstream drops repeats.
        _userVisibilityEvents.onNext(isVisibleToUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleJob = Job()
    }

    override fun onStart() {
        super.onStart()
        // onStop cancels the job and a cancelled Job cannot be reused, so a restart needs a fresh
        // one.
        if (lifecycleJob.isCancelled) {
            lifecycleJob = Job()
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here stops coroutines tied to this job while the dialog is not started.
        lifecycleJob.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Re-emits the hint after onPause's false; pause false then resume true passes
        // distinctUntilChanged, so a page view is logged again.
        _userVisibilityEvents.onNext(userVisibleHint)
    }

    override fun onPause() {
        super.onPause()
        _userVisibilityEvents.onNext(false)
    }

    override fun <T> Observable<T>.track(
        eventType: EventType,
        page: String,
        funnel: String?,
        action: String?,
        account: String?,
        label: String?,
        value: Any?,
        section: String?,
        position: Int?
    ): Observable<T> = with(requireActivity() as AbstractActivity) {
        // The activity holds the tracking logic; this call needs an attached AbstractActivity.
        this@track.track(eventType, page, funnel, action, account, label, value, section, position)
    }

    override fun <T> Observable<T>.track(
        eventType: (T) -> EventType,
        page: (T) -> String?,
        funnel: (T) -> String?,
        action: (T) -> String?,
        account: (T) -> String?,
        label: (T) -> String?,
        value: (T) -> Any?,
        section: (T) -> String?,
        position: (T) -> Int?
    ): Observable<T> = with(requireActivity() as AbstractActivity) {
        // Same delegation for the variant whose fields are computed from each emitted item.
        this@track.track(eventType, page, funnel, action, account, label, value, section, position)
    }

    override fun View.trackedClicks(
        eventType: EventType,
        page: String,
        funnel: String?,
        action: String?,
        account: String?,
        label: String?,
        value: Any?,
        section: String?,
        position: Int?
    ): Observable<Unit> {
        // A view's context may be a ContextWrapper, such as a themed dialog context, so it is
        // unwrapped to reach the activity.
        val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
        return with(activity) {
            this@trackedClicks.trackedClicks(eventType, page, funnel, action, account, label, value, section, position)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Filtering on true logs a page view only when the dialog becomes visible, not when it
        // hides.
        if (shouldTrackPageViews) {
            userVisibilityEvents
                .filter { it }
                .lifecycleSubscribe { logPageView() }
        }
    }

    @Deprecated(
        message = "Should not use the default show function of dialogFragment because cannot find a good way to cancel the previous dialog when showing the new one",
        replaceWith = ReplaceWith(
            "Fragment.showDialogFragment(dialogFragment, tag, manager) or FragmentActivity.showDialogFragment(dialogFragment, tag, manager)",
            "co.syvelix.util.FragmentExt"
        )
    )
    override fun show(manager: FragmentManager, tag: String?) {
        // Still forwards to the framework show, only flagged as deprecated.
        super.show(manager, tag)
    }

    @Deprecated(
        message = "Should not use the default show function of dialogFragment because cannot find a good way to cancel the previous dialog when showing the new one",
        replaceWith = ReplaceWith(
            "Fragment.showDialogFragment(dialogFragment, tag, manager) or FragmentActivity.showDialogFragment(dialogFragment, tag, manager)",
            "co.syvelix.util.FragmentExt"
        )
    )
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }
}
