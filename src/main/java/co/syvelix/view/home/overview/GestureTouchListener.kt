/*
 * Feeds every touch to a gesture detector, then returns false so the view still handles the touch
 * normally, such as clicks.
 */
package co.syvelix.view.home.overview

import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

internal class GestureTouchListener(private val detector: GestureDetectorCompat) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent) =
            false.also { detector.onTouchEvent(event) }
}
