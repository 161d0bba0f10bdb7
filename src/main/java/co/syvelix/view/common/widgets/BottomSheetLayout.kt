/*
 * Slides a frame layout vertically by translating it, where progress 1 means no scroll offset and
 * lower values push it down by (expandedHeight - collapsedHeight) * (1 - progress), added to any
 * translation set by the caller. Touches go through the inner TouchToDragListener, both when
 * intercepting and as the view's own touch listener. On DOWN it picks a starting state, on MOVE it
 * follows the finger through animateScrollMove, and on UP or CANCEL it snaps to a resting progress
 * through animateScrollEnd and a ValueAnimator. Every progress change reaches the progress
 * listener, which initView wires to two BehaviorSubjects. A registered RecyclerView can take
 * vertical drags over it once the sheet is fully expanded.
 */
package co.syvelix.view.common.widgets

import org.jetbrains.anko.colorAttr
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.util.ZipLogger
import co.syvelix.util.clamp
import co.syvelix.util.isAClick
import co.syvelix.util.logNonFatalException

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.jetbrains.anko._FrameLayout

/**
 * Default resting progress values. Progress 0 shifts the sheet down by the full expandedHeight -
 * collapsedHeight, and progress 1 leaves no scroll offset.
 */
private const val EMPTY_STATE_PROGRESS = 0.14f

private const val HALFWAY_PROGRESS = 0.5f

private const val BOTTOM_PROGRESS = 0.0f

private const val TOP_PROGRESS = 1.0f

/**
 * Passed to isAClick together with timestamps from System.currentTimeMillis taken at DOWN and at
 * the current event.
 */
private const val CLICK_ACTION_TIME_DIFFERENCE_THRESHOLD = 400f

class BottomSheetLayout(context: Context) : _FrameLayout(context), ZipLogger {
    /**
     * When true, DOWN classifies the sheet only as EXPANDED or COLLAPSED, split at half the
     * progress range. Any drag away from that end also counts as a full scroll, so UP jumps
     * straight to the opposite end.
     */
    var halfwayDisabled: Boolean = false

    /**
     * True while the sheet is not collapsed: the sheet then draws its content on an opaque surface
     * instead of its own (collapsed) background.
     */
    var useExpandedStateBackground: Boolean = false
        set(value) {
            // Without this check, setting true twice would save the surface colour as
            // collapsedBackground and lose the original background.
            if (field == value) return
            field = value
            if (value) {
                collapsedBackground = background
                setBackgroundColor(context.colorAttr(com.google.android.material.R.attr.colorSurface))
            } else {
                background = collapsedBackground
            }
        }
    /**
     * Background saved when the expanded background is turned on, and restored when it is turned
     * off; null until the first switch to true.
     */
    private var collapsedBackground: android.graphics.drawable.Drawable? = null
    private var clickListener: OnClickListener? = null
    /**
     * The listener is kept here and never passed to super, so it fires only through onClick.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    /**
     * The getter uses exact float equality, so it is null while dragging or animating between
     * resting points. If two resting values are equal, the first matching branch wins, e.g.
     * emptyStateProgress equal to bottomProgress reads as EMPTY_STATE. The setter animates from
     * the current progress, and null does nothing.
     */
    var collapsedState: CollapsedState?
        get() = when (progress) {
            emptyStateProgress -> CollapsedState.EMPTY_STATE
            bottomProgress -> CollapsedState.COLLAPSED
            topProgress -> CollapsedState.EXPANDED
            halfwayProgress -> CollapsedState.HALF_WAY
            else -> null
        }
        set(value) {
            when (value) {
                CollapsedState.EXPANDED -> {
                    expand()
                }
                CollapsedState.COLLAPSED -> {
                    collapse()
                }
                CollapsedState.HALF_WAY -> {
                    halfway()
                }
                CollapsedState.EMPTY_STATE -> {
                    emptyState()
                }
                null -> {}
            }
        }

    /**
     * Chosen from progress on each single-pointer DOWN. It decides how animateScrollMove maps the
     * drag and which targets animateScrollEnd can pick. It is separate from collapsedState, which
     * is read from progress.
     */
    private var collapsedStateInternal: CollapsedState = CollapsedState.COLLAPSED
    /**
     * Fed from the progress listener set in initView only when progress equals a resting value, so
     * it can emit the same state on repeated animate calls. New subscribers get the latest state.
     */
    private val collapsedStateSubject: BehaviorSubject<CollapsedState> =
        BehaviorSubject.create<CollapsedState>()
    val collapsedStateObservable: Observable<CollapsedState> = collapsedStateSubject
    private val progressChangeSubject: BehaviorSubject<Float> = BehaviorSubject.create<Float>()
    val progressChangeEvent: Observable<Float> = progressChangeSubject

    /**
     * When false, MOVE events are swallowed in dispatchTouchEvent, and UP or CANCEL do not snap
     * the sheet.
     */
    var enableScroll: Boolean = true

    /**
     * Threshold set by animateScrollMove on each drag step; animateScrollEnd compares the final
     * progress against it to choose the snap target.
     */
    private var guidelineProgressLimit: Float = 0f
    /**
     * The view's real translationY is always scrollTranslationY + userTranslationY: the first
     * comes from progress in animate, the second from external setTranslationY calls.
     */
    private var userTranslationY: Float = 0F
    private var scrollTranslationY: Float = 0F
    /**
     * Written only by animate, from drags clamped to the range or from animator values between two
     * resting points.
     */
    private var progress: Float = 0F
    /**
     * Clamped between bottomProgress and its own current value, so it can only move down from 1.0
     * and never rise again.
     */
    var topProgress: Float = TOP_PROGRESS
        set(value) {
            field = value.clamp(bottomProgress, field)
        }
    var halfwayProgress: Float = HALFWAY_PROGRESS
        set(value) {
            field = value.clamp(bottomProgress, topProgress)
        }

    /**
     * Clamped between its own current value and topProgress, so it can only rise. Set topProgress
     * and bottomProgress before halfwayProgress and emptyStateProgress, because later changes to
     * the ends do not re-clamp those two.
     */
    var bottomProgress: Float = BOTTOM_PROGRESS
        set(value) {
            field = value.clamp(field, topProgress)
        }
    var emptyStateProgress: Float = EMPTY_STATE_PROGRESS
        set(value) {
            field = value.clamp(bottomProgress, topProgress)
        }
    /**
     * Visible height at progress 0. For example, with expandedHeight 1000 and collapsedHeight 200,
     * progress 0.5 gives a scroll offset of 400.
     */
    var collapsedHeight: Int = 0
    /**
     * Taken from the measured height on the first layout in initView; callers may overwrite it,
     * and the next animate uses the new value.
     */
    var expandedHeight: Int = 0
    /**
     * Weakly held so the sheet does not keep the list alive; when the list has been collected, the
     * lookups fall back as if none were set.
     */
    private var descendantRV: WeakReference<RecyclerView>? = null

    /**
     * Assigned in initView before any use, then replaced by a fresh animator on every
     * animateScrollInternal.
     */
    private lateinit var valueAnimator: ValueAnimator
    private var velocityTracker: VelocityTracker? = null

    /**
     * Duration for the full 0-to-1 range; getAnimator scales it by the distance travelled.
     */
    private val animationDuration = 280L
    private val touchToDragListener =
        TouchToDragListener(true)

    /**
     * A null argument keeps any previously registered list.
     */
    fun setChildScrollableView(childScrollableView: RecyclerView? = null) {
        childScrollableView?.let {
            descendantRV = WeakReference(it)
        }
    }

    /**
     * Replaces the listener that initView installed, so after any call to either overload the two
     * observables stop receiving updates.
     */
    fun setOnProgressListener(listener: OnProgressListener?) {
        progressListener = listener
    }

    interface OnProgressListener {
        fun onProgress(progress: Float)
    }

    private var progressListener: OnProgressListener? = null

    /**
     * Sets a function literal to be notified of the sheet's progress.
     */
    fun setOnProgressListener(listener: ((Float) -> Unit)) {
        progressListener = object : OnProgressListener {
            override fun onProgress(progress: Float) {
                listener(progress)
            }
        }
    }

    /**
     * Returned in the order top, halfway, bottom, empty state.
     */
    fun getSpecialProgressList(): List<Float> =
        listOf(topProgress, halfwayProgress, bottomProgress, emptyStateProgress)

    init {
        initView()
    }

    /**
     * Storing the caller's value separately lets animate reapply it through super without
     * overwriting it.
     */
    override fun setTranslationY(translationY: Float) {
        // keep the track of user scroll value
        userTranslationY = translationY
        // Combine the sheet's scroll offset with the user's translation
        super.setTranslationY(scrollTranslationY + userTranslationY)
    }

    private fun initView() {
        // A placeholder that never starts, so animateScrollInternal can check and cancel it before
        // the first real animation.
        valueAnimator = ValueAnimator.ofFloat(0F, 0F)

        setOnTouchListener(touchToDragListener)

        // Wait for the bottom sheet to get measured with all the child views before calculating the height limits.
        if (height == 0) {
            // Removes itself so it runs only once, then places the sheet at progress 0 using the
            // measured height.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    removeOnLayoutChangeListener(this)
                    expandedHeight = this@BottomSheetLayout.height
                    animate(0F)
                }
            })
        } else {
            expandedHeight = height
            animate(0F)
        }

        // Publishes every progress value, and the state only when progress sits exactly on a
        // resting value.
        setOnProgressListener { progress ->
            progressChangeSubject.onNext(progress)
            collapsedState?.let { collapsedStateSubject.onNext(it) }
        }
    }

    /**
     * Called per frame by the animator and per MOVE by drags. For example, expandedHeight 1000,
     * collapsedHeight 200 and progress 0.25 give a scroll offset of 600.
     */
    private fun animate(progress: Float) {
        this.progress = progress
        scrollTranslationY = (expandedHeight - collapsedHeight) * (1 - progress)
        // Animate translationY on scroll
        super.setTranslationY(scrollTranslationY + userTranslationY)

        progressListener?.onProgress(progress)
    }

    /**
     * Moves the view along with scrolling progress
     * @param firstPos - initial position of the scroll
     * @param secondPos - the current position of scroll
     */
    private fun animateScrollMove(firstPos: Float, secondPos: Float) {
        // Positive when the finger moved down since DOWN; each MOVE measures from the gesture
        // start, not from the last event.
        val moveDistance = secondPos - firstPos
        val expandedTravelDistance = (expandedHeight - collapsedHeight)
        val scrollPoint: Float
        val guidelineProgress: Float

        // The guideline sits 5% of the way from the starting point towards the next resting point
        when (collapsedStateInternal) {
            CollapsedState.EXPANDED -> {
                // For example, with a travel of 800, dragging down 200 from expanded gives 0.75;
                // an upward drag can exceed 1 here until the final clamp.
                scrollPoint = max(0F, 1 - (moveDistance / expandedTravelDistance))
                // With top 1 and halfway 0.5, the guideline is 0.975.
                guidelineProgress = topProgress - (topProgress - halfwayProgress) / 20
            }
            CollapsedState.COLLAPSED -> {
                // For example, with a travel of 800, dragging up 200 from collapsed gives 0.25;
                // with halfway 0.5 and bottom 0, the guideline is 0.025.
                scrollPoint = min(1F, -moveDistance / expandedTravelDistance)
                guidelineProgress = (halfwayProgress - bottomProgress) * 0.05F
            }
            CollapsedState.HALF_WAY -> {
                // Halfway minus the drag fraction, so dragging up moves the sheet above halfway.
                scrollPoint = (halfwayProgress - (moveDistance / expandedTravelDistance))
                    .clamp(bottomProgress, topProgress)
                if (scrollPoint < halfwayProgress) { // sheet is in bottom half
                    // With halfway 0.5 and bottom 0 this gives 0.475, while the top-half branch
                    // gives 0.525.
                    guidelineProgress = (halfwayProgress - bottomProgress) * 0.95F
                } else { // sheet is in top half
                    guidelineProgress = halfwayProgress + (topProgress - halfwayProgress ) / 20
                }
            }
            CollapsedState.EMPTY_STATE -> return // cannot be lifted
        }

        guidelineProgressLimit = guidelineProgress
        animate(scrollPoint.clamp(bottomProgress, topProgress))
    }

    /**
     * Picks the snap target from the state set at DOWN and the last guideline. For example, from
     * EXPANDED with guideline 0.975, a release at 0.9 goes to halfway and one at 0.98 goes back to
     * top. A full scroll goes to the opposite end regardless of position.
     */
    private fun animateScrollEnd(shouldFullScroll: Boolean = false) {
        val progressCombo = when (collapsedStateInternal) { // expanded when on top
            CollapsedState.EXPANDED -> if (shouldFullScroll) {
                Pair(progress, bottomProgress)
            } else {
                if (progress > guidelineProgressLimit) {
                    Pair(progress, topProgress)
                } else {
                    Pair(progress, halfwayProgress)
                }
            }
            // collapsed when on bottom
            CollapsedState.COLLAPSED -> if (shouldFullScroll) {
                Pair(progress, topProgress)
            } else {
                if (progress > guidelineProgressLimit) {
                    Pair(progress, halfwayProgress)
                } else {
                    Pair(progress, bottomProgress)
                }
            }
            // half way when in middle
            CollapsedState.HALF_WAY -> { // check where it is in relation to halfway
                // A guideline at or above halfway means the last move left the sheet in the top
                // half.
                if (guidelineProgressLimit >= halfwayProgress) {
                    if (progress > guidelineProgressLimit) {
                        Pair(progress, topProgress)
                    } else {
                        Pair(progress, halfwayProgress)
                    }
                } else {
                    if (progress > guidelineProgressLimit) {
                        Pair(progress, halfwayProgress)
                    } else {
                        Pair(progress, bottomProgress)
                    }
                }
            }
            CollapsedState.EMPTY_STATE -> return
        }
        animateScrollInternal(progressCombo)
    }

    /**
     * The duration is proportional to distance: going from 0.5 to 1.0 takes 140 ms, and a zero
     * distance gives zero duration.
     */
    private fun getAnimator(progress: Pair<Float, Float>): ValueAnimator {
        return ValueAnimator.ofFloat(progress.first, progress.second).apply {
            duration = (animationDuration * abs(progress.first - progress.second)).toLong()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only MOVE is swallowed here, so DOWN, UP and CANCEL still reach children and the drag
        // listener.
        if (!enableScroll && ev?.action == MotionEvent.ACTION_MOVE) {
            // Ignore scroll event while disabled
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false
        // The listener returns false on DOWN, letting children receive it. It returns true on a
        // MOVE that is neither a click nor given to the list, so the sheet takes over the gesture
        // and later events reach the listener as the view's touch listener.
        return touchToDragListener.onTouch(this, ev)
    }

    /**
     * Performs a click on the top-most (z index) child view at x, y.
     * */
    private fun performChildClick(x: Float, y: Float): Boolean =
        performChildClick(x, y, this, 0)

    private fun performChildClick(x: Float, y: Float, parent: ViewGroup, level: Int): Boolean {
        for (index in parent.childCount - 1 downTo 0) {
            val view = parent.getChildAt(index)
            if (isViewAtLocation(x, y, view)) {
                if (view is ViewGroup) {
                    if (performChildClick(x - view.left, y - view.top, view, level + 1)) {
                        return true
                    }
                }
                if (view.performClick()) {
                    return true
                }
            }
        }
        return performClick()
    }

    private fun isViewAtLocation(x: Float, y: Float, view: View): Boolean {
        return x >= view.left && x <= view.right && y >= view.top && y <= view.bottom
    }

    private fun onClick() {
        clickListener?.onClick(this)
    }

    /**
     * The running animator is cancelled first, so two animators never drive animate at once.
     */
    private fun animateScrollInternal(progress: Pair<Float, Float>) {
        valueAnimator.apply {
            if (isRunning) cancel()
        }
        valueAnimator = getAnimator(progress)
        valueAnimator.apply {
            addUpdateListener { animation ->
                val floatValue: Float = animation.animatedValue as Float
                animate(floatValue)
            }
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    /**
     * Each of these four animates from the current progress, even mid-animation, to one resting
     * value.
     */
    fun collapse() {
        animateScrollInternal(Pair(progress, bottomProgress))
    }

    fun expand() {
        animateScrollInternal(Pair(progress, topProgress))
    }

    fun halfway() {
        animateScrollInternal(Pair(progress, halfwayProgress))
    }

    fun emptyState() {
        animateScrollInternal(Pair(progress, emptyStateProgress))
    }

    /**
     * Uses exact equality: only an exact bottomProgress expands. Halfway, empty state or a
     * mid-animation value collapses. The returned state is the target, reported before the
     * animation ends.
     */
    fun toggle(): CollapsedState {
        return when (progress) {
            bottomProgress -> {
                expand()
                CollapsedState.EXPANDED
            }
            topProgress -> {
                collapse()
                CollapsedState.COLLAPSED
            }
            else -> {
                collapse()
                CollapsedState.COLLAPSED
            }
        }
    }

    private fun VelocityTracker.isFastScroll(): Boolean {
        // Units of 200 give pixels per 200 ms, so the threshold of 20 equals 100 pixels per second
        // in either direction.
        computeCurrentVelocity(200)
        return abs(yVelocity) > 20
    }

    /**
     * On DOWN, an existing tracker is cleared and reused instead of obtaining a new one.
     */
    private fun initOrResetVelocityTracker() {
        velocityTracker?.let {
            it.clear()
        } ?: run {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    private fun initVelocityTrackerIfNotExists() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Recycling returns the tracker to the platform pool; nulling it makes the next gesture obtain
     * a fresh one.
     */
    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private inner class TouchToDragListener(
        private val touchToDrag: Boolean
    ) : OnTouchListener {

        /**
         * Both flags are reset at the start of each canChildViewScroll call and filled in by the
         * checks it runs.
         */
        private var hasFirstDescendantRVScrolledTop = false
        private var hasFirstDescendantFound = false

        /**
         * Recomputed on every MOVE and read on UP; CANCEL ignores it.
         */
        private var shouldFullScroll = false
        private var startX = 0F
        private var startY = 0F
        private var startTime = 0L

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Multi-pointer DOWNs keep the previous start point and state. The thresholds
                    // are fractions of topProgress - bottomProgress: with 1 and 0, progress 0.75
                    // or more is EXPANDED and 0.25 or more is HALF_WAY.
                    if (event.pointerCount == 1) {
                        initOrResetVelocityTracker()
                        velocityTracker?.addMovement(event)
                        startX = event.rawX
                        startY = event.rawY
                        startTime = System.currentTimeMillis()
                        collapsedStateInternal = if (halfwayDisabled) {
                            if (progress >= ((topProgress - bottomProgress) * 0.5)) {
                                CollapsedState.EXPANDED
                            } else {
                                CollapsedState.COLLAPSED
                            }
                        } else {
                            when {
                                progress >= ((topProgress - bottomProgress) * 0.75) -> {
                                    CollapsedState.EXPANDED
                                }
                                progress >= ((topProgress - bottomProgress) * 0.25) -> {
                                    CollapsedState.HALF_WAY
                                }
                                else -> {
                                    CollapsedState.COLLAPSED
                                }
                            }
                        }
                    }
                    // Not consuming DOWN lets a child or this view's click handling see the start
                    // of the tap.
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val endX = event.rawX
                    val endY = event.rawY
                    val endTime = System.currentTimeMillis()
                    val drawCloseAction =
                        isAClick(startX, endX, startY, endY, startTime, endTime, CLICK_ACTION_TIME_DIFFERENCE_THRESHOLD)

                    // A tap is left unconsumed, so it falls through to children or onTouchEvent
                    // and its click listener.
                    if (drawCloseAction) {
                        return false
                    }

                    // startY >= endY means the finger moved up or not at all.
                    if (shouldChildRVScroll(event) && canChildViewScroll(startY >= endY)) {
                        return false
                    }

                    if (enableScroll) {
                        animateScrollEnd(shouldFullScroll = shouldFullScroll)
                    }
                    // Recycle velocity tracker
                    try {
                        recycleVelocityTracker()
                    } catch (e: Exception) {
                        logNonFatalException(e)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (enableScroll) {
                        animateScrollEnd()
                    }
                    try {
                        recycleVelocityTracker()
                    } catch (e: Exception) {
                        logNonFatalException(e)
                    }
                }
                // Velocity is tracked only while scrolling is enabled; the tracker is created here
                // if DOWN did not create one.
                MotionEvent.ACTION_MOVE -> {
                    if (enableScroll) {
                        initVelocityTrackerIfNotExists()
                        velocityTracker?.addMovement(event)
                        val endX = event.rawX
                        val endY = event.rawY

                        val endTime = System.currentTimeMillis()
                        val drawCloseAction =
                            isAClick(startX, endX, startY, endY, startTime, endTime, CLICK_ACTION_TIME_DIFFERENCE_THRESHOLD)

                        if (drawCloseAction) {
                            return false
                        }

                        if (shouldChildRVScroll(event) && canChildViewScroll(startY >= endY)) {
                            return false
                        }

                        val isDownDrag = if ((endY - startY) > 0) 1 else 0
                        // For example, with a travel of 800, a 500 px drag gives 0.625, which
                        // counts as long.
                        val isDragLong = if ((abs(endY - startY)) / (expandedHeight - collapsedHeight) > 0.6) 1 else 0

                        // A full scroll only goes from collapsed upwards or from expanded downwards
                        val tracker = velocityTracker
                        shouldFullScroll = tracker != null &&
                            ((tracker.isFastScroll() || isDragLong != 0) || halfwayDisabled) &&
                            ((collapsedStateInternal == CollapsedState.COLLAPSED && isDownDrag == 0) ||
                                (collapsedStateInternal == CollapsedState.EXPANDED && isDownDrag != 0))

                        animateScrollMove(startY, endY)
                        invalidate()
                    }
                }
            }
            // Consumes UP, CANCEL and any MOVE that reaches here, so the sheet keeps the gesture.
            return true
        }

        /**
         * Returns true only when the sheet is exactly at topProgress and either the finger moved
         * up or the list is not at its top. A downward pull on a list already at its top therefore
         * goes to the sheet.
         */
        private fun canChildViewScroll(scrollDown: Boolean): Boolean {
            hasFirstDescendantRVScrolledTop = false
            hasFirstDescendantFound = false

            // Uses the registered list when it is still alive, otherwise searches this sheet's
            // hierarchy.
            descendantRV?.get()?.let { view ->
                checkRVScrollability(view)
            } ?: checkDescendantRVScrollTop(this@BottomSheetLayout)
            val allowDefaultFlow =
                scrollDown || (!scrollDown && !hasFirstDescendantRVScrolledTop)

            // The child takes the gesture only while progress is exactly topProgress.
            return allowDefaultFlow && progress == topProgress
        }

        /**
         * Walks children from last to first, recursing into view groups and passing each leaf view
         * to checkRVScrollability. It stops once hasFirstDescendantFound is set.
         */
        private fun checkDescendantRVScrollTop(parent: View) {
            if (hasFirstDescendantFound.not()) {
                if (parent is ViewGroup) {
                    for (index in parent.childCount - 1 downTo 0) {
                        if (hasFirstDescendantFound.not()) {
                            checkDescendantRVScrollTop(parent.getChildAt(index))
                        } else return
                    }
                } else {
                    checkRVScrollability(parent)
                }
            }
        }

        private fun checkRVScrollability(parent: View) {
            if (parent is RecyclerView) {
                hasFirstDescendantFound = true
                // canScrollVertically(-1) is false when the list cannot scroll further up, that
                // is, when it is at its top.
                hasFirstDescendantRVScrolledTop = !parent.canScrollVertically(-1)
            }
        }

        /**
         * False when no list is registered or the list has been collected.
         */
        private fun shouldChildRVScroll(ev: MotionEvent): Boolean =
            descendantRV?.get()?.let {
                isWithinBounds(it, ev)
            } ?: false

        /**
         * Compares raw screen coordinates with the view's on-screen rectangle, edges included.
         */
        private fun isWithinBounds(view: View, event: MotionEvent): Boolean {
            val touchX = Math.round(event.rawX)
            val touchY = Math.round(event.rawY)

            val location = IntArray(2)
            view.getLocationOnScreen(location)

            val viewX = location[0]
            val viewY = location[1]

            val viewWidth = view.width
            val viewHeight = view.height

            return touchX >= viewX && touchX <= (viewX + viewWidth) &&
                    touchY >= viewY && touchY <= (viewY + viewHeight)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Consume all touch events so they don't pass through the sheet. The drag listener keeps
        // the UP that ends a drag, so an UP that gets here ends a tap that no child took.
        if (event?.action == MotionEvent.ACTION_UP) onClick()
        return true
    }
}
