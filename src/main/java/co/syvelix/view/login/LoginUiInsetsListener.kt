package co.syvelix.view.login

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import co.syvelix.util.rectEquals

/**
 * Pads the view with the left, right and bottom system window insets
 * and passes only the top inset on to the view.
 */
class LoginUiInsetsListener : OnApplyWindowInsetsListener {

    /**
     * Insets last used for padding; null until the first call.
     */
    var lastInsets: WindowInsetsCompat? = null

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Padding is reapplied only when the inset rect changes, avoiding repeated layout
        // requests.
        if (!insets.rectEquals(lastInsets)) {
            lastInsets = insets
            view.setPadding(
                insets.systemWindowInsetLeft,
                view.paddingTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
        }

        // Left, right and bottom are zeroed because this view already pads for them; only the top
        // reaches children.
        return ViewCompat.onApplyWindowInsets(
            view,
            insets.replaceSystemWindowInsets(
                0,
                insets.systemWindowInsetTop,
                0,
                0
            )
        )
    }

}
