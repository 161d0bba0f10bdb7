package co.syvelix.view.common.widgets.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal counterpart of [VerticalPaddingDecoration]: [start] before the first item, [end]
 * after the last one, and [inBetweenPadding] on each side of the gaps between items. Start and end
 * follow the layout direction.
 */
class HorizontalPaddingDecoration(
    private val edgePadding: Int = 0,
    private val inBetweenPadding: Int = 0,
    private val start: Int = edgePadding,
    private val end: Int = edgePadding
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemCount = state.itemCount
        val itemPosition = parent.getChildAdapterPosition(view)
        // Views with no adapter position keep zero offsets.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return
        }
        val startOffset = if (itemPosition == 0) start else inBetweenPadding
        val endOffset = if (itemPosition == itemCount - 1) end else inBetweenPadding
        if (ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            outRect.right = startOffset
            outRect.left = endOffset
        } else {
            outRect.left = startOffset
            outRect.right = endOffset
        }
    }
}
