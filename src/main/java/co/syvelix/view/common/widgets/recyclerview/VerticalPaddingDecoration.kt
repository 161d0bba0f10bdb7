/*
 * Adds vertical spacing around list items: outer padding above the first item and below the last,
 * and inBetweenPadding on the inner sides of each item.
 */
package co.syvelix.view.common.widgets.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class VerticalPaddingDecoration(
    private val edgePadding: Int = 0,
    private val topPadding: Int = edgePadding,
    private val bottomPadding: Int = edgePadding,
    private val inBetweenPadding: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemCount = state.itemCount
        val itemPosition = parent.getChildAdapterPosition(view)
        // Views without an adapter position keep the offsets set by super.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return
        }
        when {
            // Checked first, so a single item gets topPadding above it and inBetweenPadding, not
            // bottomPadding, below it.
            itemPosition == 0 -> {
                outRect.top = topPadding
                outRect.bottom = inBetweenPadding
            }
            itemCount > 0 && itemPosition == itemCount - 1 -> {
                outRect.top = inBetweenPadding
                outRect.bottom = bottomPadding
            }
            else -> {
                outRect.bottom = inBetweenPadding
                outRect.top = inBetweenPadding
            }
        }
    }
}
