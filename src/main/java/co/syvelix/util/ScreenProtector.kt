/*
 * Turns FLAG_SECURE on or off for a fragment's activity, an activity, a dialog or a window. Each
 * overload unwraps down to the Window overload and does nothing when the activity or window is
 * null.
 */
package co.syvelix.util

import android.app.Dialog
import android.view.SurfaceView
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object ScreenProtector {
    fun clear(fragment: Fragment) {
        fragment.activity?.let { clear(it) }
    }

    fun clear(activity: FragmentActivity?) {
        activity?.window?.let { clear(it) }
    }

    fun clear(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun on(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun on(activity: FragmentActivity?) {
        activity?.window?.let { on(it) }
    }

    fun on(fragment: Fragment) {
        fragment.activity?.let { on(it) }
    }

    /**
     * Only ORs the flag into the given params, which take effect once the caller applies them to a
     * window.
     */
    fun on(layoutParams: WindowManager.LayoutParams) {
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_SECURE
    }

    fun on(dialog: Dialog) {
        dialog.window?.let { on(it) }
    }

    fun on(surfaceView: SurfaceView) {
        surfaceView.setSecure(true)
    }
}
