/*
 * Draws a divider drawable along the bottom edge of each RecyclerView child and reserves that much
 * space under every item. The drawing is clipped to the list's padding. It is inset horizontally
 * by the padding of a MaterialCardView's first child, or of the child itself otherwise, and can be
 * skipped for the first or last adapter item.
 */
package co.syvelix.view.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R

import com.google.android.material.card.MaterialCardView

import kotlin.math.roundToInt

open class PaddedDividerItemDecoration(
    context: Context,
    @DrawableRes
    val dividerDrawableRes: Int = R.drawable.divider_item_decoration,
    open val skipFirstItem: Boolean = false,
    open val skipLastItem: Boolean = false
) : RecyclerView.ItemDecoration() {
    /**
     * Resolved once at construction; the !! makes a missing drawable fail here rather than during
     * drawing.
     */
    private val divider: Drawable = AppCompatResources.getDrawable(context, dividerDrawableRes)!!
    private val bounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        canvas.clipRect(
            parent.paddingLeft, parent.paddingTop,
            parent.width - parent.paddingRight, parent.height - parent.paddingBottom
        )
        parent.children.forEach { child ->
            // Find first child of MaterialCardView
            val card = child as? MaterialCardView
            val innerChild = card?.children?.firstOrNull() ?: child
            if (shouldSkipDrawing(child, parent)) return@forEach
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // Adding translationY keeps the divider attached to an item while it is being
            // animated.
            val bottom = bounds.bottom + child.translationY.roundToInt()
            val top = bottom - divider.intrinsicHeight
            divider.setBounds(
                innerChild.paddingLeft, top, child.width - innerChild.paddingRight, bottom
            )
            divider.draw(canvas)
        }
        canvas.restore()
    }

    open fun shouldSkipDrawing(itemView: View, parent: RecyclerView): Boolean {
        val adapter = parent.adapter ?: return false
        val adapterPosition = parent.getChildAdapterPosition(itemView)
        // With five items and skipLastItem set, position 4 is skipped; a detached child reports
        // NO_POSITION (-1) and matches neither end.
        return adapter.itemCount > 0 && (skipFirstItem && adapterPosition == 0 || skipLastItem && adapterPosition == adapter.itemCount - 1)
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Space is reserved under every item, including items whose divider is skipped.
        outRect.set(0, 0, 0, divider.intrinsicHeight)
    }
}
