package co.syvelix.view.referfriend.v2.views.home.widget

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Pulls every icon after the first back over its predecessor by [overlapPx] in a horizontal list,
 * so the contact icons form an overlapping group.
 */
class IconGroupOverlapDecoration(private val overlapPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position == 0) return
        if (ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            outRect.right = -overlapPx
        } else {
            outRect.left = -overlapPx
        }
    }
}
