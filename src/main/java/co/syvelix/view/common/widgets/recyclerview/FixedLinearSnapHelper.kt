package co.syvelix.view.common.widgets.recyclerview

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearSnapHelper] that also settles on the first and last items. The plain helper snaps the
 * item nearest the centre, so at either end of a list it picks an inner item (the end ones can
 * never reach the centre) and pulls the list away from the end. Here, once the first or the last
 * item is fully shown, that item is the snap view.
 */
class FixedLinearSnapHelper : LinearSnapHelper() {

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager is LinearLayoutManager && layoutManager.itemCount > 0) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                return layoutManager.findViewByPosition(0)
            }
            val lastPosition = layoutManager.itemCount - 1
            if (layoutManager.findLastCompletelyVisibleItemPosition() == lastPosition) {
                return layoutManager.findViewByPosition(lastPosition)
            }
        }
        return super.findSnapView(layoutManager)
    }
}
