package co.syvelix.sdk.core.internal.ui.base

import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

import co.syvelix.sdk.common.internal.logging.ZipSDKLogger
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.CoroutineLifecycleOwner
import co.syvelix.sdk.core.internal.helper.ext.ZipSDKTrackable
import co.syvelix.sdk.core.internal.helper.ext.finishWithError
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLoggerTag

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Base of every SDK activity: a coroutine scope bound to the activity, a logger, tracking and a
 * view lock that holds back touches and back presses while a transaction runs.
 */
internal abstract class AbstractActivity : AppCompatActivity(), CoroutineLifecycleOwner, ZipSDKTrackable {

    override val supervisorJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + supervisorJob

    override val trackingPage: ZipSDKAnalyticEvent.Page? = null

    protected val logger: ZipSDKLogger by lazy {
        ZipSDKLogger.getInstance(
            logLevel = ZipSDKContext.logLevel,
            tag = zipSDKLoggerTag
        )
    }

    /**
     * Ends the activity with the error, which is tracked.
     */
    val defaultErrorHandler: suspend CoroutineScope.(Throwable) -> Unit = {
        finishWithError(it, true)
    }

    private var viewsLocked = false

    fun lockViews() {
        viewsLocked = true
    }

    fun unlockViews() {
        viewsLocked = false
    }

    fun isViewsLocked(): Boolean = viewsLocked

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        if (viewsLocked) true else super.dispatchTouchEvent(ev)

    override fun onDestroy() {
        super.onDestroy()
        supervisorJob.cancel()
    }
}
