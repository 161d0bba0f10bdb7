package co.syvelix.view.base

import android.content.ContextWrapper
import android.os.Bundle
import android.view.View

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment

import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.util.CoroutineLifecycleOwner
import co.syvelix.util.EventType
import co.syvelix.util.MissingTrackingValueException
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.ScreenProtector
import co.syvelix.util.ZipLogger
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.unwrap
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.mfa.MfaViewModel

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.Job

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Base of every screen fragment. A screen is either pushed over the tabs by the activity ([nav])
 * or lives inside a [ChildNavControllerFragment] ([parentChildNav]); [navigateBack] leaves it the
 * same way. It ties Rx subscriptions and coroutines to its lifecycle, reports whether it is seen
 * ([userVisibilityEvents], one page view per time it becomes visible) and tells the host how to
 * show it (bottom bar, status bar, animations, screenshot protection).
 */
abstract class AbstractFragment : Fragment(), RetrofitLifecycleOwner, CoroutineLifecycleOwner,
    TrackingContext, ZipLogger {

    /**
     * Told when the fragment navigates back, e.g. to show again a dialog that opened it.
     */
    interface NavigateBackListener {
        fun onNavigateBack()
    }

    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    open val shouldTrackPageViews: Boolean = true

    override val trackingPageName: String by lazy { javaClass.simpleName.also {
        if (shouldTrackPageViews) {
            val e = MissingTrackingValueException("Fragment trackingPageName missing")
            // Throws outside of production builds, only reported in production
            if ("production" != "production") {
                throw e
            }
            logNonFatalException(e)
        }
    } }

    override lateinit var lifecycleJob: Job

    override val trackingFunnelName: String? = null
    override val trackingAccountName: String? = null
    override val trackingLabelName: String? = null
    override val trackingValueName: String? = null

    val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    /**
     * Created lazily so the default value is userVisibleHint as it stands on first access, not at
     * construction.
     */
    protected val _userVisibilityEvents: BehaviorSubject<Boolean> by lazy {
        BehaviorSubject.createDefault(userVisibleHint)
    }

    open val isBeforePincode: Boolean = false

    /** The bottom navigation bar is hidden while this screen is on top. */
    open val shouldHideBottomBar: Boolean = false

    /** Dark status bar icons while this screen is on top. */
    open val isLightStatusBar: Boolean = true

    /** No screenshots or recents preview of the window while this screen is shown. */
    open val shouldProtectScreen: Boolean = false

    @AnimRes
    open val enterAnimation: Int = 0

    @AnimRes
    open val exitAnimation: Int = 0

    @AnimRes
    open val popEnterAnimation: Int = 0

    @AnimRes
    open val popExitAnimation: Int = 0

    /**
     * Called once, by the next [navigateBack].
     */
    var navigateBackListener: NavigateBackListener? = null

    /**
     * The activity's navigation: screens pushed over the tabs.
     */
    val nav: NavigationViewModel by sharedViewModel()

    val mfa: MfaViewModel by sharedViewModel()

    val act: AbstractActivity
        get() = requireActivity() as AbstractActivity

    /**
     * Navigation view model shared through the activity, keyed by the parent fragment's class name
     */
    val parentChildNav: NavigationViewModel
        get() = getSharedViewModel(requireParentFragment().javaClass.name)

    /**
     * True when the fragment is attached directly to the activity rather than nested in another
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
                // The BehaviorSubject replays the latest visibility once the pincode has passed, so
                // changes made before it are not lost.
                if (!isBeforePincode) delaySubscription(pincodeSubject.filter { it == PincodeStatus.PASSED })
                else this
            }
            .distinctUntilChanged()

    /**
     * The back key on this screen. By default it leaves the screen.
     */
    open fun onBackPressed() {
        navigateBack()
    }

    /**
     * Leaves this screen: pops it from the back stack it was pushed on (the activity's, or the
     * parent container's). Popping by its tag makes a second call a no-op.
     */
    fun navigateBack() {
        val navigation = if (isContainerNav) nav else parentChildNav
        val tag = tag
        if (tag != null) {
            navigation.popBackStackWithTagSubject.onNext(tag)
        } else {
            navigation.popBackStackSubject.onNext(Unit)
        }
        navigateBackListener?.let { listener ->
            navigateBackListener = null
            listener.onNavigateBack()
        }
    }

    /**
     * Back as if the back key was pressed in the activity.
     */
    fun onActivityBackPressed() {
        requireActivity().onBackPressed()
    }

    protected open fun logPageView() {
        logEvent(EventType.PAGE_VIEW, trackingPageName)
    }

    private fun updateScreenProtection(visible: Boolean) {
        if (!shouldProtectScreen) return
        if (visible) ScreenProtector.on(this) else ScreenProtector.clear(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show go through the user-visible-hint path, so they reach the same visibility
        // stream.
        userVisibleHint = !hidden
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        _userVisibilityEvents.onNext(isVisibleToUser)
        if (isResumed) updateScreenProtection(isVisibleToUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleJob = Job()
    }

    override fun onStart() {
        super.onStart()
        // A cancelled Job cannot take new children, so a fresh one replaces it after each onStop.
        if (lifecycleJob.isCancelled) {
            lifecycleJob = Job()
        }
    }

    override fun onStop() {
        super.onStop()
        lifecycleJob.cancel()
    }

    override fun onResume() {
        super.onResume()
        _userVisibilityEvents.onNext(userVisibleHint)
        updateScreenProtection(userVisibleHint && !isHidden)
    }

    override fun onPause() {
        super.onPause()
        // Emitting false here means the next onResume emits true again past distinctUntilChanged,
        // so a page view is logged on every resume.
        _userVisibilityEvents.onNext(false)
        updateScreenProtection(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (shouldTrackPageViews) {
            // One page view is logged each time visibility changes to true.
            userVisibilityEvents
                .filter { it }
                .lifecycleSubscribe { logPageView() }
        }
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
        // The view's context may be a wrapper around the activity.
        val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
        return with(activity) {
            this@trackedClicks.trackedClicks(eventType, page, funnel, action, account, label, value, section, position)
        }
    }
}
