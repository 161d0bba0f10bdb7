/*
 * Lets a holder decide, for each MotionEvent, whether to intercept the touch.
 */
package co.syvelix.util

import android.view.MotionEvent

interface TouchEventInterceptor {
    fun onInterceptTouchEvent(ev: MotionEvent): Boolean
}
