/*
 * Makes each activity ask for the PIN and lets MainActivity restart the user session. On every
 * start it watches the shared pincode subject and opens ZipPinActivity for a result when the
 * status turns REQUIRED. A cancelled PIN result closes the task's activities unless a deep link is
 * launching. Each false value from the interval-update subject calls executeHandlers, which does
 * nothing unless this is MainActivity. In MainActivity, the one registered handler marks the PIN
 * as required, rebuilds the user session scope with any pending deep link, and restarts
 * MainActivity in a cleared task.
 */
package co.syvelix.view.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.CallSuper

import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.di.recreateScope
import co.syvelix.util.isLaunchingDeepLink
import co.syvelix.util.logNonFatalException
import co.syvelix.view.main.MainActivity
import co.syvelix.view.pin.ZipPinActivity

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

import org.jetbrains.anko.startActivityForResult
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

abstract class AbstractSecureActivity : AbstractActivity(), AppForceRefreshManager {

    // We use a Pincode subject to track the pincode status and whether it's required or not
    val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)
    /**
     * Starts as an already disposed value, so it holds a Disposable before onStart assigns the
     * live subscription.
     */
    protected var pincodeDisposable: Disposable = Disposables.disposed()

    private val defaultAppForceRefreshHandler = object : AppForceRefreshManager.Handler {
        override val identifier: String = "default_handler"
        override fun onForceRefresh() {
            // Set before the scope is rebuilt and MainActivity relaunched, so subscribers to this
            // subject see REQUIRED and ask for the PIN.
            pincodeSubject.onNext(PincodeStatus.REQUIRED)

            // Read before the scope is recreated, and kept only while the subject's
            // isLaunchingDeepLink is true; otherwise no URI is passed on.
            val deepLinkUri: Uri? = getDeepLinkUriSubject()?.let { subject -> if (subject.isLaunchingDeepLink) subject.value else null }
            // We recreate the user session scope //
            getKoin().recreateScope("user_session_context")
            // We hand the pending deep link uri to the new scope //
            if (deepLinkUri != null)
                getDeepLinkUriSubject()?.onNext(deepLinkUri)

            // We show the main screen in a new, cleared task //
            startActivity(Intent(this@AbstractSecureActivity, MainActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK finishes every activity in the task before MainActivity
                // starts.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }
    }
    // We store the registered handlers; registering skips handlers whose identifier is already present //
    override val appForceRefreshHandlers: MutableList<AppForceRefreshManager.Handler> = mutableListOf()

    /**
     * Returns null instead of throwing when Koin cannot resolve the subject, and logs the error as
     * non-fatal, so callers must handle null.
     */
    protected fun getIntervalUpdateSubject(): BehaviorSubject<Boolean>? =
        try {
            get<BehaviorSubject<Boolean>>(KoinName.INTERVAL_UPDATE.name)
        } catch (e: Exception) {
            logNonFatalException(e)
            null
        }
    private fun getDeepLinkUriSubject(): BehaviorSubject<Uri>? =
        try {
            get<BehaviorSubject<Uri>>(KoinName.DEEP_LINK_URI.name)
        } catch (e: Exception) {
            logNonFatalException(e)
            null
        }
    /**
     * Each false value becomes one Unit event; true values are dropped. For example, true, false,
     * false gives two events, and a missing subject gives none.
     */
    private fun getAppForceRefreshEvents(): Observable<Unit> =
        getIntervalUpdateSubject()?.filter { isActive -> !isActive }?.map {} ?: Observable.empty()

    /**
     * For the app to refresh the global user session scope and do a complete restart
     * MainActivity returns [true] else [false]
     */
    override val allowAppForceRefresh: Boolean get() = this is MainActivity

    // Activity Lifecycle //

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Matches allowAppForceRefresh, so only MainActivity ever holds the default handler.
        if (this is MainActivity)
            registerAppForceRefreshHandlers(defaultAppForceRefreshHandler)
    }
    @CallSuper
    override fun onDestroy() {
        // Clears the whole handler list before the activity is torn down.
        if (this is MainActivity)
            unregisterAppForceRefreshHandlers()
        super.onDestroy()
    }
    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubscribe(getAppForceRefreshEvents()) { executeHandlers() }
        // distinctUntilChanged stops a repeated REQUIRED from opening a second PIN screen. Because
        // a BehaviorSubject replays its latest value, a status already REQUIRED prompts as soon as
        // the activity starts. AutoDispose ends the subscription at onStop.
        pincodeDisposable = pincodeSubject
            .distinctUntilChanged()
            .filter { status -> status == PincodeStatus.REQUIRED && !isFinishing }
            .`as`(AutoDispose.autoDisposable<PincodeStatus>(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe { status ->
                if (status == PincodeStatus.REQUIRED) {
                    // The "mode" extra asks for verification, and onActivityResult handles the
                    // answer under PINCODE_REQUEST_CODE.
                    startActivityForResult<ZipPinActivity>(PINCODE_REQUEST_CODE, "mode" to ZipPinActivity.Companion.Mode.PIN_VERIFICATION.name)
                }
            }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled PIN check closes this activity and those below it in the task. The deep-link
        // flag is reset after every result.
        if (requestCode == PINCODE_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED && !isLaunchingDeepLink)
            finishAffinity()
        isLaunchingDeepLink = false
    }

    override fun onResume() {
        super.onResume()
        // The window is secure only while the activity is not in the foreground, which keeps its
        // content out of screenshots such as the recents preview.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
    override fun onPause() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onPause()
    }
}
