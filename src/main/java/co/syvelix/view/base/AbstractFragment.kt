package co.syvelix.view.base

import android.content.ContextWrapper
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import co.syvelix.R
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.util.CoroutineLifecycleOwner
import co.syvelix.util.EventType
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.ScreenProtector
import co.syvelix.util.ZipLogger
import co.syvelix.util.logEvent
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
 * Base of the app's screens. Like AbstractDialogFragment: lifecycle-bound Rx subscriptions, the
 * tracking its activity does, a visibility stream that waits for the PIN, and the navigation view
 * models of the activity and of the container fragment that pushed it.
 */
abstract class AbstractFragment : Fragment(), RetrofitLifecycleOwner, CoroutineLifecycleOwner, TrackingContext, ZipLogger {

    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    override lateinit var lifecycleJob: Job

    open val shouldTrackPageViews: Boolean = true

    override val trackingPageName: String = javaClass.simpleName
    override val trackingFunnelName: String? = null
    override val trackingAccountName: String? = null
    override val trackingLabelName: String? = null
    override val trackingValueName: String? = null

    /**
     * Screens that push over the tabs hide the bottom navigation.
     */
    open val shouldHideBottomBar: Boolean = false

    open val isLightStatusBar: Boolean = true

    /**
     * Screens showing payment codes keep their window out of screenshots while they are shown.
     */
    open val shouldProtectScreen: Boolean = false

    open val enterAnimation: Int = R.anim.fade_in

    open val exitAnimation: Int = R.anim.fade_out

    open val isBeforePincode: Boolean = false

    val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    val nav: NavigationViewModel by sharedViewModel()

    val mfa: MfaViewModel by sharedViewModel()

    val act: AbstractActivity
        get() = requireActivity() as AbstractActivity

    /**
     * Navigation view model of the container fragment this screen was pushed in, keyed by its class name.
     */
    val parentChildNav: NavigationViewModel
        get() = getSharedViewModel(requireParentFragment().javaClass.name)

    /**
     * True when the fragment is attached directly to the activity rather than nested in another fragment.
     */
    val isContainerNav: Boolean
        get() = parentFragment == null

    private val _userVisibilityEvents: BehaviorSubject<Boolean> by lazy {
        BehaviorSubject.createDefault(userVisibleHint)
    }

    /**
     * Emits visibility changes; unless shown before the PIN, only once the PIN has passed.
     */
    protected val userVisibilityEvents: Observable<Boolean>
        get() = (_userVisibilityEvents as Observable<Boolean>)
            .run {
                if (!isBeforePincode) delaySubscription(pincodeSubject.filter { it == PincodeStatus.PASSED })
                else this
            }
            .distinctUntilChanged()

    /**
     * Pops this screen off its container's stack; a screen straight in the activity hands the back press on.
     */
    fun navigateBack() {
        if (isContainerNav) act.onBackPressed() else parentChildNav.popBackStackSubject.onNext(Unit)
    }

    /**
     * The activity hands the back press to its top screen; by default the screen goes back.
     */
    open fun onBackPressed() {
        navigateBack()
    }

    protected open fun logPageView() {
        logEvent(EventType.PAGE_VIEW, trackingPageName)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        userVisibleHint = !hidden
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        _userVisibilityEvents.onNext(isVisibleToUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleJob = Job()
    }

    override fun onStart() {
        super.onStart()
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
        if (shouldProtectScreen) ScreenProtector.on(this)
    }

    override fun onPause() {
        super.onPause()
        _userVisibilityEvents.onNext(false)
        if (shouldProtectScreen) ScreenProtector.clear(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (shouldTrackPageViews) {
            // One page view each time the screen becomes visible.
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
    ): Observable<T> = with(act) {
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
    ): Observable<T> = with(act) {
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
        val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
        return with(activity) {
            this@trackedClicks.trackedClicks(eventType, page, funnel, action, account, label, value, section, position)
        }
    }
}
