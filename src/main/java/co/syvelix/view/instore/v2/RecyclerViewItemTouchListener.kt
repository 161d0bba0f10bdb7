/*
 * Watches touches on a RecyclerView without consuming them, feeds them to a GestureDetector, and
 * reports taps, vertical scroll steps and vertical swipes through ItemTouchCallback along with a
 * stored adapter position. onInterceptTouchEvent stores the child view under ACTION_DOWN and its
 * adapter position. It clears both on ACTION_UP. The inner gesture listener reads that shared
 * position whenever the detector fires. Move and up events reach the detector only when the down
 * event found a child, so gestures that start over empty space report nothing.
 */
package co.syvelix.view.instore.v2

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

class RecyclerViewItemTouchListener(ctx: Context, private val itemTouchCallback: ItemTouchCallback) :
    RecyclerView.SimpleOnItemTouchListener() {
    private var gestureDetector: GestureDetector = GestureDetector(ctx, ItemGestureListenerImpl())
    private var childView: View? = null
    /**
     * Holds NO_POSITION between gestures. Each ACTION_DOWN over a child overwrites it, and each
     * ACTION_UP resets it.
     */
    private var childViewAdapterPosition: Int = RecyclerView.NO_POSITION

    interface ItemTouchCallback {
        fun onTap(position: Int)
        fun onScroll(position: Int, direction: Direction)
        fun onSwipe(position: Int, direction: Direction, velocityX: Float, velocityY: Float)
    }

    enum class Direction {
        UP,
        DOWN
    }

    /**
     * Returning false means the RecyclerView keeps handling every event itself, so this listener
     * only observes.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // findChildViewUnder returns null over empty space. In that case the detector
                // never sees this down event and the stored position is left as it was.
                childView = rv.findChildViewUnder(event.x, event.y)
                childView?.let {
                    childViewAdapterPosition = rv.getChildAdapterPosition(it)
                    gestureDetector.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                childView?.let {
                    gestureDetector.onTouchEvent(event)
                }
                // The reset happens after the up event has been forwarded, so the detector still
                // sees the final event with the old state in place.
                if (event.action == MotionEvent.ACTION_UP) {
                    childView = null
                    childViewAdapterPosition = RecyclerView.NO_POSITION
                }
            }
        }
        return false
    }

    inner class ItemGestureListenerImpl : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            itemTouchCallback.onTap(childViewAdapterPosition)
            return super.onSingleTapConfirmed(e)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            e2?.let {
                // distanceY is the previous y minus the current y. A finger moving up by 5 px
                // gives 5, which is reported as DOWN.
                val direction = if (distanceY > 0) Direction.DOWN else Direction.UP
                itemTouchCallback.onScroll(childViewAdapterPosition, direction)
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            e2?.let {
                // If e1 is null, the start coordinate is taken as 0, so each diff equals the end
                // coordinate.
                val diffY = it.y - (e1?.y ?: 0F)
                val diffX = it.x - (e1?.x ?: 0F)
                // For a fling from y 100 to y 300 with 20 px of x drift and velocityY 500: 200 >
                // 20, 200 > 80 and 500 > 100, so a DOWN swipe is reported.
                if (abs(diffY) > abs(diffX) &&
                    abs(diffY) > SWIPE_DISTANCE_THRESHOLD &&
                    abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                ) {
                    val direction = if (velocityY > 0) Direction.DOWN else Direction.UP
                    itemTouchCallback.onSwipe(childViewAdapterPosition, direction, velocityX, velocityY)
                    return true
                }
            }
            // Flings that are mostly horizontal, too short or too slow fall through to the base
            // class.
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
