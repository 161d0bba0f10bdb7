/*
 * Writes one verbose log line for each fragment lifecycle callback that a FragmentManager delivers
 * to this object. Every override passes a fixed message to the private log helper, which adds the
 * fragment's class name and sends it to a logger made once per instance under the "Lifecycle" tag.
 * The logger is the only state held, and nothing depends on the order of the callbacks.
 */
package co.syvelix.sdk.common.internal.logging.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.sdk.common.internal.logging.ZipSDKLogLevel
import co.syvelix.sdk.common.internal.logging.ZipSDKLogger

/**
 * logLevel is passed straight to ZipSDKLogger.getInstance and is used nowhere else in the class.
 */
class FragmentLifecycleLogger(logLevel: ZipSDKLogLevel) : FragmentManager.FragmentLifecycleCallbacks() {

    private val logger = ZipSDKLogger.getInstance(logLevel, "Lifecycle")

    /**
     * Builds the line as class name, a dot and the message, so a LoginFragment reaching onResumed
     * logs "LoginFragment.onResumed (8/14)". The runtime class is used, so a subclass logs under
     * its own name.
     */
    private fun log(f: Fragment, message: String) {
        val simpleName: String = f::class.java.simpleName
        logger.verbose("$simpleName.$message")
    }

    override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
        // The "(n/14)" suffixes are fixed labels written into each message, not counters, so they
        // do not record the order in which the calls actually arrived.
        log(f, "onPreAttached (1/14)")
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        log(f, "onAttached (2/14)")
    }

    override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        log(f, "onPreCreated (3/14)")
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        log(f, "onCreated (4/14)")
    }

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        log(f, "onViewCreated (5/14)")
    }

    override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        log(f, "onActivityCreated (6/14)")
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        log(f, "onStarted (7/14)")
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        log(f, "onResumed (8/14)")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        log(f, "onPaused (9/14)")
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        log(f, "onStopped (10/14)")
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        log(f, "onSaveInstanceState (11/14)")
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        log(f, "onViewDestroyed (12/14)")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        log(f, "onDestroyed (13/14)")
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        log(f, "onDetached (14/14)")
    }
}
