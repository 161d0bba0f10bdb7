package co.syvelix.view.common.widgets.custom

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max

/**
 * Value is in dp; convert with display density before using it as pixels.
 */
const val GAP_BETWEEN_BOTTOM_CARD_AND_SCREEN_BOTTOM_DP = 170

private const val DEFAULT_MOVE_DURATION_MS = 300L
private const val MIN_MOVE_DURATION_MS = 150L
private const val MAX_MOVE_DURATION_MS = 400L

/**
 * Lays the cards out as a stack: the first card at the top, the others drawn over it at the
 * bottom, showing their top [GAP_BETWEEN_BOTTOM_CARD_AND_SCREEN_BOTTOM_DP] dp. With exactly
 * [requiredNumberOfStackedCards] (two) cards the second one can be moved up over the first
 * ([moveToTop]) and back down ([moveToBottom]). Nothing scrolls.
 */
class StackCardLayoutManager(private val requiredNumberOfStackedCards: Int) : RecyclerView.LayoutManager() {

    /**
     * True while the second card covers the first one at the top.
     */
    private var secondCardOnTop = false

    private var density = 1f

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        density = view.resources.displayMetrics.density
    }

    val existTwoCards: Boolean
        get() = itemCount == requiredNumberOfStackedCards

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) {
            secondCardOnTop = false
            return
        }
        if (!existTwoCards) secondCardOnTop = false
        // Added in adapter order, so later cards are drawn over earlier ones.
        for (position in 0 until state.itemCount) {
            val card = recycler.getViewForPosition(position)
            addView(card)
            measureChildWithMargins(card, 0, 0)
            val top = cardTop(position)
            card.translationY = 0f
            layoutDecoratedWithMargins(
                card,
                paddingLeft,
                top,
                paddingLeft + getDecoratedMeasuredWidth(card),
                top + getDecoratedMeasuredHeight(card)
            )
        }
    }

    /**
     * Brings the second card up over the first; a faster swipe ([velocityY] in px/s) moves it
     * faster.
     */
    fun moveToTop(velocityY: Float = 0f) = moveSecondCard(true, velocityY)

    fun moveToBottom(velocityY: Float = 0f) = moveSecondCard(false, velocityY)

    /**
     * Puts the touched card in front: the second card moves to the top, the first card sends the
     * second back to the bottom.
     */
    fun layoutCardPositions(touchedTopPosition: Int) {
        if (touchedTopPosition == 0) moveToBottom() else moveToTop()
    }

    private fun cardTop(position: Int): Int {
        if (position == 0 || secondCardOnTop) return paddingTop
        val gap = (GAP_BETWEEN_BOTTOM_CARD_AND_SCREEN_BOTTOM_DP * density).toInt()
        return max(paddingTop, height - paddingBottom - gap)
    }

    private fun moveSecondCard(toTop: Boolean, velocityY: Float) {
        if (!existTwoCards || secondCardOnTop == toTop) return
        val fromTop = cardTop(1)
        secondCardOnTop = toTop
        val card = findViewByPosition(1) ?: return requestLayout()
        val distance = cardTop(1) - fromTop
        val duration = if (velocityY == 0f) DEFAULT_MOVE_DURATION_MS
        else (abs(distance) / abs(velocityY) * 1000).toLong().coerceIn(MIN_MOVE_DURATION_MS, MAX_MOVE_DURATION_MS)
        card.animate()
            .translationY(distance.toFloat())
            .setDuration(duration)
            // The new layout puts the card where the animation left it, with no translation.
            .withEndAction { requestLayout() }
            .start()
    }
}
