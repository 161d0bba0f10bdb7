/*
 * Stops a RecyclerView from taking over gestures that run across its scroll axis, so nested views
 * scrolling the other way can receive them. The axis comes from a LinearLayoutManager when one is
 * set, and each move is compared with the position of the last down event.
 */
package co.syvelix.view.common.widgets.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

class OrientationAwareRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    private var lastX = 0F
    private var lastY = 0F
    private var scrolling = false
    private var orientation = VERTICAL

    init {
        addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    scrolling = newState != SCROLL_STATE_IDLE
                }
            }
        )
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        // Other layout managers leave the previous axis, which is VERTICAL by default.
        if (layout is LinearLayoutManager) {
            orientation = layout.orientation
        }
    }

    // Only intercepts moves that follow the layout orientation, leaving cross-axis gestures to the children.
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val enableChildrenGesture = when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                lastY = e.y
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are measured from the down point, not from the previous move; in a
                // vertical list a move of 30 px across and 10 px down gives false.
                val deltaX = abs(e.x - lastX)
                val deltaY = abs(e.y - lastY)
                if (deltaY > deltaX) {
                    orientation == VERTICAL
                } else {
                    orientation == HORIZONTAL
                }
            }
            else -> true
        }
        return if (enableChildrenGesture) {
            super.onInterceptTouchEvent(e)
        } else {
            // Returns without calling super, so the RecyclerView does not see this move.
            false
        }
    }
}
