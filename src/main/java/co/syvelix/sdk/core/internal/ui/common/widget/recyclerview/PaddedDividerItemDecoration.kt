/*
 * Draws a grey divider at the bottom of each RecyclerView child and reserves room for it.
 * getItemOffsets adds the drawable's intrinsic height below every item, and onDraw paints the
 * divider in that gap unless shouldSkipDrawing, which subclasses may override, excludes the first
 * or last adapter item.
 */
package co.syvelix.sdk.core.internal.ui.common.widget.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.sdk.core.R
import kotlin.math.roundToInt

/**
 * Divider item decoration that adds padding to itself based on Drawable size.
 */
internal open class PaddedDividerItemDecoration(
    context: Context,
    open val skipFirstItem: Boolean = false,
    open val skipLastItem: Boolean = false,
) : RecyclerView.ItemDecoration() {

    /**
     * The non-null assertion throws if the drawable cannot be loaded.
     */
    private val divider: Drawable =  context.getDrawable(R.drawable.co_syvelix_divider_grey)!!

    private val bounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()

        // Clipping to the padded area stops dividers of partly scrolled items from drawing over
        // the padding.
        canvas.clipRect(
            parent.paddingLeft,
            parent.paddingTop,
            parent.width - parent.paddingRight,
            parent.height - parent.paddingBottom
        )

        parent.children.forEach { view ->
            if (shouldSkipDrawing(view, parent)) return@forEach

            parent.getDecoratedBoundsWithMargins(view, bounds)
            // Adding translationY lets the divider follow animated items: bottom 200 with
            // translationY 12.4 gives 212.
            val bottom = bounds.bottom + view.translationY.roundToInt()
            val top = bottom - divider.intrinsicHeight

            divider.setBounds(
                view.paddingLeft,
                top,
                view.width - view.paddingRight,
                bottom
            )

            divider.draw(canvas)
        }

        canvas.restore()
    }

    open fun shouldSkipDrawing(itemView: View, parent: RecyclerView): Boolean {
        // Without an adapter nothing is skipped.
        val adapter = parent.adapter ?: return false
        val childAdapterPosition = parent.getChildAdapterPosition(itemView)

        val firstItem: Boolean
        val lastItem: Boolean

        if (adapter.itemCount > 0) {
            firstItem = childAdapterPosition == 0
            lastItem = childAdapterPosition == adapter.itemCount - 1

            return (skipFirstItem && firstItem) || (skipLastItem && lastItem)
        }

        return false
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Skipped items still get the gap; skipping only affects drawing.
        outRect.set(0, 0, 0, divider.intrinsicHeight)
    }

}
