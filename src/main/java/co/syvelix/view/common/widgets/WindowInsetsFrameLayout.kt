/*
 * Gives every child the same window insets and returns them unchanged, so each child can apply the
 * full insets instead of dispatch stopping once one child consumes them.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.children

class WindowInsetsFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onApplyWindowInsets(insets: WindowInsets) = insets.also {
        children.forEach {
            it.dispatchApplyWindowInsets(insets)
        }
    }
}
