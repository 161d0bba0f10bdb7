/*
 * Runs each vertical drag as a nested-scroll cycle: the parent is offered the delta first, the
 * page scrolls by what remains, and whatever the page does not take goes back to the parent. The
 * parent may move this view during a gesture, so the view tracks that shift and offsets a copy of
 * each event by it, which keeps the page's coordinates steady.
 */
package co.syvelix.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * A [ZipWebView] that takes part in nested scrolling: vertical drags are first offered to the
 * nested scrolling parent (for example a NestedScrollView or a collapsing app bar), the web page
 * scrolls by what is left, and what the page cannot take goes back to the parent. With nested
 * scrolling disabled it behaves like a plain ZipWebView.
 */
open class ZipNestedWebView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ZipWebView(ctx, attrs, defStyleAttr), NestedScrollingChild {

    private val childHelper = NestedScrollingChildHelper(this)
    /**
     * Out-arrays that the helper refills on each dispatch. scrollOffset receives how far this view
     * moved in its window, and scrollConsumed receives how much the parent took before the page.
     */
    private val scrollOffset = IntArray(2)
    private val scrollConsumed = IntArray(2)
    /**
     * lastY is the previous touch y in the view's current frame. nestedOffsetY is the sum of all
     * window shifts since ACTION_DOWN.
     */
    private var lastY = 0
    private var nestedOffsetY = 0

    init {
        // This runs after childHelper is assigned, because Kotlin runs property initialisers and
        // init blocks in declaration order, so the call reaches the helper.
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isNestedScrollingEnabled) return super.onTouchEvent(event)

        // The offsets below act on this copy, so the caller's event is left unchanged; the copy is
        // recycled before returning.
        val motionEvent = MotionEvent.obtain(event)
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0
        }
        // The page sees the event in its own coordinates, after the parent has moved it.
        motionEvent.offsetLocation(0f, nestedOffsetY.toFloat())
        // This is read from the unshifted event, so deltas are measured in the view's own
        // coordinates.
        val eventY = event.y.toInt()

        val handled = when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = eventY
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                super.onTouchEvent(motionEvent)
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: lastY 520 and eventY 500 give deltaY 20. If the parent takes 15 and
                // moves this view up 15 px, scrollOffset[1] is -15 and the page is left 5. lastY
                // then becomes 515, so the next move is measured from the same point in the
                // shifted view.
                var deltaY = lastY - eventY
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1]
                    motionEvent.offsetLocation(0f, scrollOffset[1].toFloat())
                    nestedOffsetY += scrollOffset[1]
                }
                lastY = eventY - scrollOffset[1]
                val oldScrollY = scrollY
                val result = super.onTouchEvent(motionEvent)
                // The page's own scroll for this event, found by comparing scrollY before and
                // after. The rest of deltaY is passed to the parent as unconsumed.
                val scrolledByPage = scrollY - oldScrollY
                if (dispatchNestedScroll(0, scrolledByPage, 0, deltaY - scrolledByPage, scrollOffset)) {
                    motionEvent.offsetLocation(0f, scrollOffset[1].toFloat())
                    nestedOffsetY += scrollOffset[1]
                    lastY -= scrollOffset[1]
                }
                result
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Ends the nested scroll, so the parent stops expecting deltas from this gesture.
                stopNestedScroll()
                super.onTouchEvent(motionEvent)
            }
            else -> super.onTouchEvent(motionEvent)
        }
        motionEvent.recycle()
        return handled
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // Called by the View constructor before the helper exists.
        @Suppress("SENSELESS_COMPARISON")
        if (childHelper != null) childHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean {
        @Suppress("SENSELESS_COMPARISON")
        return childHelper != null && childHelper.isNestedScrollingEnabled
    }

    /**
     * If no parent accepts the vertical axis, the later dispatch calls return false and
     * onTouchEvent skips both shifting branches.
     */
    override fun startNestedScroll(axes: Int): Boolean = childHelper.startNestedScroll(axes)

    override fun stopNestedScroll() = childHelper.stopNestedScroll()

    override fun hasNestedScrollingParent(): Boolean = childHelper.hasNestedScrollingParent()

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean = childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean =
        childHelper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean =
        childHelper.dispatchNestedPreFling(velocityX, velocityY)
}
