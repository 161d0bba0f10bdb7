/*
 * Sends an Options tracking event through the owner's uiEvents: a fling counts only if it ends
 * inside the menu button's visible on-screen area, while any confirmed single tap counts, with no
 * position check. Both callbacks return false, leaving the gesture unconsumed.
 */
package co.syvelix.view.home.overview

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import co.syvelix.util.getGlobalVisibleRect
import co.syvelix.view.common.TrackingUiEvent

import com.google.android.material.appbar.MaterialToolbar

class MenuOpenGestureListener internal constructor(private val menuBtn: View,
                                                   private val toolbar: MaterialToolbar,
                                                   private val owner: ProductOverviewUiImpl
) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) =
            false.also {
                // rawX and rawY are screen coordinates, matching the global visible rect.
                if (menuBtn.getGlobalVisibleRect().contains(e2.rawX.toInt(), e2.rawY.toInt())) {
                    owner.uiEvents.accept(TrackingUiEvent(label = "Options"))
                }
            }

    override fun onSingleTapConfirmed(e: MotionEvent) =
            false.also { owner.uiEvents.accept(TrackingUiEvent(label = "Options")) }
}
