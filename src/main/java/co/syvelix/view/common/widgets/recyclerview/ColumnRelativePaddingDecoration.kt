package co.syvelix.view.common.widgets.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a grid: [edgePadding] at the left and right of the grid and [spacing] between
 * columns and between rows. Each item's offsets depend on its column, so that every column keeps
 * the same width.
 */
class ColumnRelativePaddingDecoration(
    private val edgePadding: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val layoutManager = parent.layoutManager as? GridLayoutManager
        val spanCount = layoutManager?.spanCount ?: 1
        val column = (view.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex ?: 0
        val row = layoutManager?.spanSizeLookup?.getSpanGroupIndex(position, spanCount) ?: position

        // Every item gets the same share of the row's padding: two edges plus the gaps.
        val share = (2 * edgePadding + (spanCount - 1) * spacing) / spanCount
        outRect.left = edgePadding + column * (spacing - share)
        outRect.right = share - outRect.left
        outRect.top = if (row == 0) 0 else spacing
    }
}
