/*
 * Inset listener that stores incoming insets and calls handleInsets only when their rectangles
 * differ from the last stored ones. returnInsets runs on every dispatch and decides what is passed
 * on.
 */
package co.syvelix.util

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class WindowInsetsListener(
    private val handleInsets: (WindowInsetsCompat, View) -> Unit,
    private val returnInsets: (WindowInsetsCompat, View) -> WindowInsetsCompat
) : OnApplyWindowInsetsListener {
    var lastInsets: WindowInsetsCompat? = null
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if(!rectEquals(insets, lastInsets)){
            lastInsets = insets
            handleInsets(insets, v)
        }
        return returnInsets(insets, v)
    }
}
