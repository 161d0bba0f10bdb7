@file:JvmName("AbstractActivityKt")

package co.syvelix.view.base

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment

import co.syvelix.data.preferences.AppPreferences
import co.syvelix.util.CoroutineLifecycleOwner
import co.syvelix.util.EventType
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.ZipLogger
import co.syvelix.util.logEvent

import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Job

const val PINCODE_REQUEST_CODE = 999
var isLaunchingDeepLink = false
/**
 * Starts from the stored preference value; only code in this file can reassign it.
 */
var globalTopWindowInset = AppPreferences.deviceTopWindowInset
    private set

/**
 * Base of the app's activities: lifecycle-bound Rx subscriptions, a coroutine job that lives from
 * onCreate to onDestroy, and the tracking that its fragments and dialogs hand on to.
 */
abstract class AbstractActivity : AppCompatActivity(), RetrofitLifecycleOwner, CoroutineLifecycleOwner,
    TrackingContext, ZipLogger {

    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    override lateinit var lifecycleJob: Job

    override val trackingPageName: String = javaClass.simpleName
    override val trackingFunnelName: String? = null
    override val trackingAccountName: String? = null
    override val trackingLabelName: String? = null
    override val trackingValueName: String? = null

    /**
     * The dialog fragment shown last, so a new one can replace it.
     */
    val topDialogFragment: DialogFragment?
        get() = supportFragmentManager.fragments.lastOrNull { it is DialogFragment && it.isAdded } as? DialogFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleJob = Job()
        // The status bar's height, kept for the screens that pad themselves below it.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            globalTopWindowInset = insets.systemWindowInsetTop
            AppPreferences.deviceTopWindowInset = globalTopWindowInset
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleJob.cancel()
    }

    open fun logPageView() {
        logEvent(EventType.PAGE_VIEW, trackingPageName)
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
    ): Observable<T> = doOnNext {
        logEvent(eventType, page, funnel, action, account, label, value, section, position)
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
    ): Observable<T> = doOnNext {
        logEvent(eventType(it), page(it) ?: trackingPageName, funnel(it), action(it), account(it), label(it), value(it), section(it), position(it))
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
    ): Observable<Unit> = clicks().track(eventType, page, funnel, action, account, label ?: (this as? TextView)?.text?.toString(), value, section, position)
}
