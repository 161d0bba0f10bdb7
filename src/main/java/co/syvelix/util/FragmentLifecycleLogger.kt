/*
 * Logs every fragment lifecycle callback at verbose level under the given tag, prefixed with the
 * fragment's class name. Each callback carries a fixed step label out of 14, not a running count
 * of calls. Nothing is logged until the logger is registered with a FragmentManager through
 * registerFragmentLifecycleCallbacks.
 */
package co.syvelix.util

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows fragment lifecycle events in logcat.
 *
 * @param tag the tag to be used in the Log entries.
 */
class FragmentLifecycleLogger(private val tag: String = "Lifecycle") : FragmentManager.FragmentLifecycleCallbacks() {

    private fun Fragment.log(msg: String) {
        // simpleName is empty for anonymous classes, which gives lines such as ".onResumed
        // (8/14)".
        val fragmentName = javaClass.simpleName
        Log.v(tag, "$fragmentName.$msg")
    }

    /**
     * Runs before the fragment's onAttach, while step 2 follows it. Steps 3 and 4 pair around
     * onCreate the same way.
     */
    override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
        f.log("onPreAttached (1/14)")
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        f.log("onAttached (2/14)")
    }

    override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        f.log("onPreCreated (3/14)")
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        f.log("onCreated (4/14)")
    }

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        f.log("onViewCreated (5/14)")
    }

    override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        f.log("onActivityCreated (6/14)")
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        f.log("onStarted (7/14)")
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        f.log("onResumed (8/14)")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        f.log("onPaused (9/14)")
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        f.log("onStopped (10/14)")
    }

    /**
     * A fragment removed by a transaction has no state saved, so it goes from step 10 straight to
     * step 12.
     */
    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        f.log("onSaveInstanceState (11/14)")
    }

    /**
     * Steps 5 and 12 only appear for fragments that actually created a view.
     */
    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        f.log("onViewDestroyed (12/14)")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        f.log("onDestroyed (13/14)")
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        f.log("onDetached (14/14)")
    }

}
