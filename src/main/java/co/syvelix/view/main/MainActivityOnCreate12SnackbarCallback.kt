/*
 * Snackbar callback that restores the host layout's saved LayoutTransition after the bar is
 * dismissed. It does this in a coroutine started through launchActivityContext, so the restore
 * happens later instead of during the dismiss call.
 */
package co.syvelix.view.main

import android.animation.LayoutTransition
import co.syvelix.util.launchActivityContext
import com.google.android.material.snackbar.Snackbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import kotlinx.coroutines.delay

class MainActivityOnCreate12SnackbarCallback internal constructor(
    private val oldTransition: LayoutTransition?,
    private val layout: CoordinatorLayout,
    private val outer: MainActivityOnCreate12,
    private val millis: Int,
    private val messageRes: Int,
    private val success: Boolean
) : Snackbar.Callback() {
    /**
     * This runs for every dismissal event. If oldTransition was null, the layout stays without a
     * transition.
     */
    override fun onDismissed(sb: Snackbar, event: Int) {
        // Restore the layout transition two seconds after dismissal
        layout.launchActivityContext {
            delay(2_000)
            layout.layoutTransition = oldTransition
        }
    }
}
