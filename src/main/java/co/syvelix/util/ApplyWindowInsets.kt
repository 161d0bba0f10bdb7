/*
 * Function object that defers to the view's default inset handling and returns its result,
 * matching returnInsets.
 */
package co.syvelix.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ApplyWindowInsets : (WindowInsetsCompat, View) -> WindowInsetsCompat {
    override fun invoke(insets: WindowInsetsCompat, view: View, ): WindowInsetsCompat = ViewCompat.onApplyWindowInsets(view, insets)
}
