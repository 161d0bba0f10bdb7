/*
 * Shows a SnackbarMessage as a Material snackbar in MainActivity and replaces any snackbar already
 * on screen. It picks the host CoordinatorLayout and colours the bar for success or error. When
 * the bar is hosted in the activity's outer container, it also attaches a callback and a behavior
 * that receive the same layout, message and duration.
 */
package co.syvelix.view.main

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.util.colorAttr
import co.syvelix.view.shop.home.ShopHomeFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.google.android.material.snackbar.Snackbar

@SuppressLint("RestrictedApi")
internal class MainActivityOnCreate12(val activity: MainActivity) :
    Function1<SnackbarMessage, Unit> {
    override fun invoke(messageData: SnackbarMessage) {
        // Gives the message resource, the success flag and the duration in millis. The cast below
        // requires the chosen view to be a CoordinatorLayout.
        val (messageRes, success, millis) = messageData
        // Shop home hosts the snackbar itself unless a native web page is on top
        val layout = (activity.selectedTabTopFragment
            ?.takeIf { it is ShopHomeFragment && activity.topFragment !is ZipBasicNativeWebFragment }
            ?.view ?: activity.outerContainer) as CoordinatorLayout
        // The old bar is dismissed first, so at most one message is visible at a time.
        activity.snackbar?.dismiss()
        // A duration of 0 only clears the current bar: activity.snackbar becomes null and nothing
        // is shown.
        val snackbar = if (millis == 0) null else {
            Snackbar.make(
                layout,
                messageRes,
                millis
            ).apply {
                view.run {
                    // Success uses fixed grey colours, while failure takes colorError and
                    // colorOnError from the layout's theme.
                    setBackgroundColor(
                        if (success) ContextCompat.getColor(layout.context, R.color.zipGrey) else layout.colorAttr(
                            R.attr.colorError
                        )
                    )
                    findViewById<TextView>(R.id.snackbar_text).setTextColor(
                        if (success) ContextCompat.getColor(
                            layout.context, R.color.zipPaleGrey
                        ) else layout.colorAttr(R.attr.colorOnError)
                    )
                    // A large z value draws the bar above sibling views in the same host.
                    z = 1111f

                    if (layout == activity.outerContainer) {
                        // Take the layout transition off and restore it after dismissal
                        val oldTransition = layout.run { layoutTransition.also { layoutTransition = null } }

                        // The callback gets the layout and its saved transition, so it can put the
                        // transition back once the bar is dismissed.
                        addCallback(MainActivityOnCreate12SnackbarCallback(oldTransition, layout, this@MainActivityOnCreate12, millis, messageRes, success))

                        // Anchors the bar above the bottom navigation through the deprecated
                        // setter.
                        @Suppress("DEPRECATION")
                        setAnchorView(activity.bottomNav)

                        // The custom behavior is set before show below, so it governs gravity and
                        // margins from the first layout.
                        behavior = MainActivityOnCreate12Behavior(layout, this@MainActivityOnCreate12, millis, messageRes, success)
                    }
                }
            }
        }
        // Stored on the activity so the next message can dismiss it.
        activity.snackbar = snackbar
        activity.snackbar?.show()
    }
}
