/*
 * Lets an external TouchEventInterceptor decide whether this LinearLayout steals touches from its
 * children, and falls back to the default behaviour when none is set.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.view.MotionEvent
import co.syvelix.util.TouchEventInterceptor
import org.jetbrains.anko._LinearLayout

class TouchInterceptingLinearLayout(
        context: Context
) : _LinearLayout(context) {
    var touchEventInterceptor: TouchEventInterceptor? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return touchEventInterceptor?.onInterceptTouchEvent(ev)
                ?: super.onInterceptTouchEvent(ev)
    }
}
