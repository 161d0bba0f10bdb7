/*
 * Gives SDK screens a main-thread coroutine scope tied to the fragment's own lifecycle, a lazily
 * made logger, transition animation resources that subclasses can override, and helpers for the
 * soft keyboard and for locking the host's views. Locking and unlocking only reach a host that is
 * an AbstractActivity; under any other host they do nothing.
 */
package co.syvelix.sdk.core.internal.ui.base

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment

import co.syvelix.sdk.common.internal.logging.ZipSDKLogger
import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.CoroutineLifecycleOwner
import co.syvelix.sdk.core.internal.helper.ext.ZipSDKTrackable
import co.syvelix.sdk.core.internal.helper.ext.systemService
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLoggerTag

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Base of every SDK screen. Once the view exists, bindViews (by default renderViews) and then
 * bindViewEvents run, and the page view is tracked.
 */
internal abstract class AbstractFragment : Fragment(), CoroutineLifecycleOwner, ZipSDKTrackable {

    /**
     * A supervisor job, so one failed child coroutine does not cancel the others launched from
     * this fragment.
     */
    override val supervisorJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + supervisorJob

    override val trackingPage: ZipSDKAnalyticEvent.Page? = null

    @AnimRes
    open val enterAnimation: Int = R.anim.co_syvelix_fade_in

    @AnimRes
    open val exitAnimation: Int = R.anim.co_syvelix_fade_out

    @AnimRes
    open val popEnterAnimation: Int = R.anim.co_syvelix_fade_in

    @AnimRes
    open val popExitAnimation: Int = R.anim.co_syvelix_fade_out

    /**
     * Lazy, so the log level is read from ZipSDKContext at first use rather than at construction.
     */
    protected val logger: ZipSDKLogger by lazy {
        ZipSDKLogger.getInstance(
            logLevel = ZipSDKContext.logLevel,
            tag = zipSDKLoggerTag
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before their listeners are attached, and the page view is tracked last.
        bindViews()
        bindViewEvents()
        trackPageView()
    }

    /**
     * Sets up the views; renders them right away unless overridden.
     */
    open fun bindViews() {
        renderViews()
    }

    open fun renderViews() {
    }

    open fun bindViewEvents() {
    }

    protected fun lockViews() {
        (activity as? AbstractActivity)?.lockViews()
    }

    protected fun unlockViews() {
        (activity as? AbstractActivity)?.unlockViews()
    }

    protected fun showKeyboard(editText: EditText) {
        requireContext().systemService<InputMethodManager>()
            ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    protected fun hideKeyboard() {
        // Falls back to the fragment's root view when nothing has focus; with neither, or when the
        // view is not in a window, it does nothing.
        val token = (activity?.currentFocus ?: view)?.windowToken ?: return
        requireContext().systemService<InputMethodManager>()?.hideSoftInputFromWindow(token, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled in onDestroy, not onDestroyView, so coroutines keep running past the view
        // until the fragment itself goes; after this, any launch in this scope is cancelled at
        // once.
        supervisorJob.cancel()
    }
}
