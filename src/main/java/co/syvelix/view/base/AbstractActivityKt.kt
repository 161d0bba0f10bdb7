@file:JvmName("AbstractActivityKt")

package co.syvelix.view.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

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
 * Base of every activity of the app. Screens are laid out edge to edge under the status bar, whose
 * height is kept in [globalTopWindowInset] (and stored for the next start). It ties Rx
 * subscriptions ([RetrofitLifecycleOwner]) and coroutines ([CoroutineLifecycleOwner]) to its
 * lifecycle, and sends the analytics events of its screens and their fragments ([TrackingContext]).
 */
abstract class AbstractActivity : AppCompatActivity(), RetrofitLifecycleOwner, CoroutineLifecycleOwner,
    TrackingContext, ZipLogger {

    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    /**
     * Lives from onCreate to onDestroy.
     */
    override lateinit var lifecycleJob: Job

    override val trackingPageName: String = javaClass.simpleName
    override val trackingFunnelName: String? = null
    override val trackingAccountName: String? = null
    override val trackingValueName: String? = null
    override val trackingLabelName: String? = null

    /**
     * Whether Braze in-app messages may show over this activity (the analytics setup leaves their
     * registration to the activities).
     */
    open val canShowInAppMessages: Boolean = false

    /**
     * The dialog fragment on screen, looked for through every fragment the activity holds; null
     * when no dialog is showing.
     */
    val topDialogFragment: DialogFragment?
        get() = supportFragmentManager.findShowingDialog()

    private fun FragmentManager.findShowingDialog(): DialogFragment? {
        fragments.asReversed().forEach { fragment ->
            val nested = if (fragment.isAdded) fragment.childFragmentManager.findShowingDialog() else null
            if (nested != null) return nested
            if (fragment is DialogFragment && fragment.dialog?.isShowing == true) return fragment
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleJob = Job()
        // Content is drawn under the status bar; screens leave globalTopWindowInset free at the top.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            val top = insets.systemWindowInsetTop
            if (top > 0 && top != globalTopWindowInset) {
                globalTopWindowInset = top
                AppPreferences.deviceTopWindowInset = top
            }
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

    /**
     * Hides the soft keyboard of the focused view, or of the window when nothing has focus.
     */
    fun hideKeyboard() {
        val token = (currentFocus ?: window.decorView).windowToken
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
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
    ): Observable<T> = doOnNext { data ->
        logEvent(
            eventType(data),
            page(data) ?: trackingPageName,
            funnel(data),
            action(data),
            account(data),
            label(data),
            value(data),
            section(data),
            position(data)
        )
    }

    /**
     * Clicks of the view, each logged as an event (labelled with the view's text by default).
     */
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
    ): Observable<Unit> =
        clicks().track(eventType, page, funnel, action, account, label ?: (this as? TextView)?.text?.toString(), value, section, position)
}
