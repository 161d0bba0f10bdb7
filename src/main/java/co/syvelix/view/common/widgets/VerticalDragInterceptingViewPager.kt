/*
 * It reads ViewPager's private mIsUnableToDrag flag by reflection. Once that flag is set, move
 * events are intercepted and their horizontal movement is turned into fake drags, so paging still
 * follows the finger. Up or cancel ends the fake drag.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Field

/**
 * A [ViewPager] that keeps paging horizontally through fake drags after it has flagged
 * the current gesture as undraggable (for example because the gesture started vertically).
 */
class VerticalDragInterceptingViewPager(context: Context) : ViewPager(context) {

    private var lastX: Float? = null

    private val _isUnableToDrag: Field

    private val isUnableToDrag: Boolean
        get() = _isUnableToDrag.getBoolean(this)

    init {
        // This throws NoSuchFieldException at construction if ViewPager has no field with this
        // name.
        _isUnableToDrag = ViewPager::class.java.getDeclaredField("mIsUnableToDrag").apply {
            isAccessible = true
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Claiming moves while the flag is set routes them to onTouchEvent below instead of to the
        // children.
        return super.onInterceptTouchEvent(ev) || (ev.actionMasked == MotionEvent.ACTION_MOVE && isUnableToDrag)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (isUnableToDrag) {
                    if (!isFakeDragging) beginFakeDrag()
                    // The first move only records a position. Later moves drag by the rawX change,
                    // for example 300 then 280 drags by -20.
                    lastX?.let { lastX ->
                        fakeDragBy(ev.rawX - lastX)
                    }
                    lastX = ev.rawX
                }
                super.onTouchEvent(ev)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isFakeDragging) endFakeDrag()
                // Cleared so the next gesture does not drag by a distance measured from the old
                // one.
                lastX = null
                super.onTouchEvent(ev)
            }
            else -> {
                super.onTouchEvent(ev)
            }
        }
    }
}
