/*
 * Builds a draggable bottom sheet for a web view screen and drives its behaviour. When collapsed,
 * the sheet shows a navigation bar with back, forward, action and help buttons. When raised, it
 * shows a deals panel with an icon, a title and a scrolling list, over a dim full-screen overlay.
 * A BottomSheetBehavior callback swaps these two groups as the sheet slides, detects fast drags to
 * pick a final resting state, and reports each settled state change through a shared subject that
 * stateChangeEvent exposes. createBottomView must run before any other member, because the
 * lateinit views and the behavior on bottomBarContainer are only set up there.
 */
package co.syvelix.view.shop.browser

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.backgroundColorAttr
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.util.throttleClicks
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.recyclerview.VerticalPaddingDecoration
import co.syvelix.view.webview.custom.NavigationBarWebViewUIImpl

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlin.math.absoluteValue
import kotlin.math.roundToInt

import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.view
import org.jetbrains.anko.withAlpha

/**
 * Minimum drag speed for the fast-drag rule. Speed is the change in slide offset between two
 * onSlide calls, not a value per unit of time. An upward fast drag faster than this always goes to
 * expanded.
 */
private const val FLING_VELOCITY_THRESHOLD = 0.04f
/**
 * A slide-offset change between consecutive onSlide calls larger than this, in either direction,
 * counts as a fast drag.
 */
private const val FAST_SCROLL_VELOCITY_THRESHOLD = 0.025f
/**
 * If an upward fast drag is no faster than FLING_VELOCITY_THRESHOLD and the sheet is at or below
 * this offset when it starts settling, it goes to half expanded.
 */
private const val EXPAND_THRESHOLD = 0.45f
/**
 * Slide offsets at or below this are treated as collapsed, so the navigation group is shown
 * instead of the deals group.
 */
private const val COLLAPSE_THRESHOLD = 0.02f
/**
 * If an upward fast drag starts settling at or above this offset, it goes to expanded. For a slow
 * drag between 0.45 and 0.55, no state is forced and the behavior settles by itself.
 */
private const val HALF_EXPANDED_THRESHOLD = 0.55f
private const val ANIMATION_DURATION = 600L
private const val ANIMATION_START_DELAY = 2000L

class ShopsWebFragmentUIImpl : NavigationBarWebViewUIImpl<ShopsWebFragment>(), ShopsWebFragmentUI {

    /**
     * Read once from the application context when the instance is built. The same value sets the
     * sheet's peek height and the navigation group's height.
     */
    override val bottomNavBarHeight: Int = ZipApp.context.dimen(R.dimen.bottomSheetNavHeight)

    /**
     * These lateinit views are assigned while createBottomView builds the layout. Reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var bottomSheetDragIndicator: ImageView
    override lateinit var dealsBottomSheetTitleTv: TextView
    override lateinit var dealsBottomSheetIcon: ImageView
    override lateinit var dealsBottomSheetListCl: ConstraintLayout

    override lateinit var dealsRecyclerView: RecyclerView
    override lateinit var dealsFullScreenModalView: View
    private lateinit var bottomNavGroup: ConstraintLayout
    private lateinit var dealsGroup: ConstraintLayout
    /**
     * Every callback made by getBottomSheetScrollCallback pushes into this one subject, so
     * subscribers keep receiving events after triggerBottomSheetLock swaps callbacks. A
     * PublishSubject does not replay, so a subscriber sees only changes made after it subscribes.
     */
    private val stateChangeSubject = PublishSubject.create<BottomSheetState>()

    override fun _CoordinatorLayout.createBottomView() {
        // 20 dp converted to pixels with the screen density. It serves as both the overlay
        // elevation and the radius of the two rounded corners.
        val dpInPx = context.resources.displayMetrics.density * 20
        val materialShapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context, dpInPx)
        materialShapeDrawable.shapeAppearanceModel = ShapeAppearanceModel().apply {
            setCornerRadii(
                dpInPx,
                dpInPx,
                0f,
                0f
            )
        }
        // The fill comes from the theme's floating background colour, so the rounded sheet matches
        // the surface colour of the current theme.
        materialShapeDrawable.setFillColor(ColorStateList.valueOf(context.colorAttr(R.attr.colorBackgroundFloating)))

        // The overlay is added to the coordinator before the sheet card, so it sits below the
        // sheet in drawing order and dims only the web content behind it.
        createFullScreenModal()

        // The other methods later read this container's layout params as
        // CoordinatorLayout.LayoutParams holding a BottomSheetBehavior. That cast only works
        // because the params are set here with that behavior.
        bottomBarContainer = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            id = R.id.dealsBottomSheetContainer
            visibility = View.VISIBLE
            // The card is clickable so that taps on the sheet are consumed and do not pass through
            // to the overlay or the web view below.
            isClickable = true
            cardElevation = materialShapeDrawable.elevation
            background = materialShapeDrawable
            rippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
            layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
                behavior = getBottomSheetBehaviour()
            }

            // All sheet content lives in this layout. Both groups hang from the drag indicator and
            // overlap each other, and only one is visible at a time.
            dealsBottomSheetListCl = ankoView({ _ConstraintLayout(it) }, theme = 0) bottomSheetLayout@{
                id = R.id.dealsBottomSheetContraintLayout
                backgroundColorAttr = android.R.attr.colorBackground
                isClickable = true

                // Animates the visibility swaps done by switchBottomGroup. An appearing group
                // fades in over 300 ms, and a disappearing one fades out faster, over 100 ms.
                layoutTransition = LayoutTransition().apply {
                    enableTransitionType(LayoutTransition.CHANGING)
                    enableTransitionType(LayoutTransition.APPEARING)
                    enableTransitionType(LayoutTransition.DISAPPEARING)
                    setDuration(LayoutTransition.APPEARING, 300L)
                    setDuration(LayoutTransition.DISAPPEARING, 100L)
                }

                bottomSheetDragIndicator = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.dealsBottomSheetDragIndicator
                    setImageResource(R.drawable.ic_drag_indicator)
                }

                // The starting visibilities match the collapsed state, where slide offset 0 is at
                // or below COLLAPSE_THRESHOLD.
                bottomNavGroup = createBottomNavGroup().apply {
                    visibility = View.VISIBLE
                }

                dealsGroup = createDealsGroup().apply {
                    visibility = View.INVISIBLE
                }

                // The set is cloned after all children exist, and applyTo runs last. Applying it
                // earlier would leave later children without constraints.
                _ConstraintSet().apply {
                    clone(this@bottomSheetLayout)

                    bottomSheetDragIndicator.connect(
                        TOPS of parentId margin dip(10),
                        HORIZONTAL of parentId
                    )

                    bottomNavGroup.connect(
                        TOP to BOTTOM of bottomSheetDragIndicator,
                        HORIZONTAL of parentId
                    )

                    dealsGroup.connect(
                        TOP to BOTTOM of bottomSheetDragIndicator margin dip(10),
                        HORIZONTAL of parentId
                    )

                    applyTo(this@bottomSheetLayout)
                }
            }.lparams(width = matchParent)
        }
    }

    /**
     * Builds the expanded content: an icon at the top, the title 16 dp below it, then the
     * scrolling list 16 dp below the title. Both the title and the list are inset 16 dp at each
     * side.
     */
    private fun _ConstraintLayout.createDealsGroup(): _ConstraintLayout =
        ankoView({ _ConstraintLayout(it) }, theme = 0) dealsGroupLayout@{
            id = R.id.dealsBottomContentGroup

            dealsBottomSheetIcon = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                id = R.id.dealsBottomSheetIconIv
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(R.drawable.zip_logo)
            }.lparams(width = dip(36), height = dip(36))

            dealsBottomSheetTitleTv = ankoView(Body2::textViewFactory, theme = 0) {
                id = R.id.dealsBottomSheetTitleTv
                gravity = Gravity.CENTER
                text = "Deals"
            }.lparams(width = matchConstraint)

            // The NestedScrollView scrolls the list. isFillViewport lets its content stretch to
            // the viewport height when there are few items.
            val dealsContentRVWrapper = nestedScrollView {
                id = R.id.dealsContentRecyclerViewWrapper
                isFillViewport = true
                dealsRecyclerView = recyclerView {
                    id = R.id.dealsContentRecyclerView
                    isFocusableInTouchMode = false
                    layoutManager = object : LinearLayoutManager(context) {
                        override fun isAutoMeasureEnabled(): Boolean {
                            return true
                        }
                    }
                    // The list gets 8 dp of top padding and 200 dp of bottom padding through the
                    // decoration.
                    addItemDecoration(
                        VerticalPaddingDecoration(
                            topPadding = dip(8),
                            bottomPadding = dip(200)
                        )
                    )
                    // With nested scrolling turned off on the list, scroll gestures go through the
                    // wrapping NestedScrollView instead of the RecyclerView itself.
                    isNestedScrollingEnabled = false
                }.lparams(width = matchParent)
            }.lparams(width = matchConstraint)

            _ConstraintSet().apply {
                clone(this@dealsGroupLayout)

                dealsBottomSheetIcon.connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )

                dealsBottomSheetTitleTv.connect(
                    TOP to BOTTOM of dealsBottomSheetIcon margin dip(16),
                    HORIZONTAL of parentId margin dip(16)
                )

                dealsContentRVWrapper.connect(
                    TOP to BOTTOM of dealsBottomSheetTitleTv margin dip(16),
                    HORIZONTAL of parentId margin dip(16)
                )

                applyTo(this@dealsGroupLayout)
            }
        }.lparams(width = matchConstraint)

    /**
     * Builds the collapsed navigation bar, whose height is bottomNavBarHeight. The button fields
     * it assigns are shared with NavigationBarWebViewUIImpl.
     */
    private fun _ConstraintLayout.createBottomNavGroup(): _ConstraintLayout =
        ankoView({ _ConstraintLayout(it) }, theme = 0) bottomNavLayout@{
            id = R.id.dealsBottomNavGroup

            historyBackBtn = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
            ) {
                id = R.id.navigationBarWebViewHistoryBackButton
                iconTint = AppCompatResources.getColorStateList(context, R.color.icon_activation_tint)
                // Back starts disabled, as does forward. Both use an activation-aware tint, so
                // they can be enabled later as web history becomes available.
                isEnabled = false
                iconResource = R.drawable.ic_nav_left_arrow
            }.lparams {
                leftMargin = dip(16)
            }

            // Two horizontal guidelines, 9 dp from the group's top and 25 dp from its bottom, mark
            // the band in which the icon buttons are centred.
            val topGuidelineBegin = dip(9)
            val topGuideline = ankoView({ Guideline(it) }, theme = 0) {
                id = R.id.bottomNavTopGuideline
            }.lparams {
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                guideBegin = topGuidelineBegin
            }

            val bottomGuidelineEnd = dip(25)
            val bottomGuideline = ankoView({ Guideline(it) }, theme = 0) {
                id = R.id.bottomNavBottomGuideline
            }.lparams {
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                guideEnd = bottomGuidelineEnd
            }

            historyForwardBtn = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
            ) {
                id = R.id.navigationBarWebViewHistoryForwardButton
                iconTint = AppCompatResources.getColorStateList(context, R.color.icon_activation_tint)
                isEnabled = false
                iconResource = R.drawable.ic_nav_right_arrow
            }.lparams {
                leftMargin = dip(16)
            }

            bottomActionBtn = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Unelevated_WebviewBottomButton
            ) {
                id = R.id.navigationBarWebViewBottomBtn
                // The action button starts hidden and inactive. It is centred 9 dp below the top
                // of the group, not between the guidelines.
                visibility = View.GONE
                isActivated = false
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                iconTint = null
                iconPadding = dip(6)
            }.lparams(
                width = wrapContent,
                height = dip(36)
            ) {
                minimumWidth = context.dip(136)
            }

            helpBtn = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
            ) {
                id = R.id.navigationBarWebViewHelpButton
                clipToOutline = true
                // Ripple colour is the dark on-surface colour at the theme's high-emphasis alpha.
                // For example, an attribute value of 0.87 gives 255 × 0.87 = 221.85, which rounds
                // to 222. coerceIn keeps out-of-range attribute values within 0..255.
                val rippleBaseColor = ContextCompat.getColor(context, R.color.colorOnSurface_Dark)
                val surfaceColor = colorAttr(R.attr.colorSurface)
                val rippleColor = ColorStateList.valueOf(
                    rippleBaseColor.withAlpha(
                        (255 * context.attr(R.attr.alphaEmphasisHigh).float).roundToInt()
                            .coerceIn(0, 255)
                    )
                )
                // The elevation is captured before the background is replaced, so the new shape
                // drawable is built with the button's current elevation.
                val buttonElevation = elevation
                // Ripple as foreground over an elevation-aware surface where supported
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    background = MaterialShapeDrawable.createWithElevationOverlay(context, buttonElevation).apply {
                        if (surfaceColor != colorAttr(R.attr.colorSurface)) {
                            fillColor = ColorStateList.valueOf(surfaceColor)
                        }
                    }
                    // View.setForeground exists only from API 23, so older devices put the ripple
                    // into the background instead. There it wraps the existing background, or a
                    // plain surface-colour drawable if none is set.
                    foreground = RippleDrawable(rippleColor, null, null)
                } else {
                    background = RippleDrawable(rippleColor, background ?: ColorDrawable(surfaceColor), null)
                }
                iconResource = R.drawable.ic_vc_help
            }.lparams(
                width = wrapContent,
                height = wrapContent
            ) {
                rightMargin = dip(16)
            }

            _ConstraintSet().apply {
                clone(this@bottomNavLayout)

                // Help is pinned to the end and back to the start, with forward placed right after
                // back. The loop then centres all three vertically between the two guidelines.
                val navButtons = arrayOf(
                    helpBtn.connect(ENDS of parentId),
                    historyBackBtn.connect(STARTS of parentId),
                    historyForwardBtn.connect(START to END of historyBackBtn)
                )

                navButtons.forEach { navButton ->
                    navButton.connect(
                        TOPS of topGuideline,
                        BOTTOMS of bottomGuideline
                    )
                }

                bottomActionBtn.connect(
                    HORIZONTAL of parentId,
                    TOPS of parentId margin dip(9)
                )

                applyTo(this@bottomNavLayout)
            }
        }.lparams(width = matchConstraint, height = bottomNavBarHeight)

    /**
     * Checked when called, not on subscribe. If the FrameLayout is not a direct child of a
     * CoordinatorLayout with a behavior set, this throws straight away. Each subscriber is
     * forwarded BottomSheetState events from the shared subject until the FrameLayout first
     * detaches from the window. After that AutoDispose cuts the link, and no completion is sent.
     */
    override fun FrameLayout.stateChangeEvent(): Observable<BottomSheetState> =
        if (parent is CoordinatorLayout && (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior != null) {
            Observable.create<BottomSheetState> { emitter ->
                emitter.setDisposable(
                    stateChangeSubject
                        .`as`(AutoDispose.autoDisposable(detaches().take(1).ignoreElements()))
                        .subscribe(emitter::onNext)
                )
            }
        } else {
            throw RuntimeException("Framelayout is not part of coordinator layout or doesn't have behaviour setup")
        }

    /**
     * The sheet peeks at bottomNavBarHeight and half-expands to half the parent height. Its first
     * callback is created locked, so it stays collapsed until triggerBottomSheetLock(false) is
     * called.
     */
    private fun getBottomSheetBehaviour() = BottomSheetBehavior<View>().apply {
        peekHeight = bottomNavBarHeight
        halfExpandedRatio = 0.5f
        // With fit-to-contents off, the half-expanded stop at halfExpandedRatio is used. Material
        // 1.1.0-alpha06 has no setExpandedOffset, so the expanded sheet reaches the top.
        isFitToContents = false
        setBottomSheetCallback(getBottomSheetScrollCallback(this, true))
    }

    /**
     * Each call returns a new callback with its own tracking fields. Swapping callbacks therefore
     * resets the tracking: lastState restarts as collapsed even if the sheet currently rests
     * elsewhere.
     */
    private fun <T : View> getBottomSheetScrollCallback(
        bottomSheetBehavior: BottomSheetBehavior<T>,
        isLocked: Boolean
    ): BottomSheetBehavior.BottomSheetCallback {
        return object : BottomSheetBehavior.BottomSheetCallback() {

            private var fastScrollingInitVelocity = 0F
            private var isFastScrolling = false
            private var lastSlideOffset = 0f
            private var lastState = BottomSheetBehavior.STATE_COLLAPSED
            private var fastScrollingDirection: Direction = Direction.NONE

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // While locked, any move away from collapsed, such as the start of a drag, is
                // undone at once by setting the state back to collapsed.
                if (newState != BottomSheetBehavior.STATE_COLLAPSED && isLocked) bottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED

                // Only settled states are reported; dragging, settling and hidden are ignored. The
                // event pairs the previous reported state with the new one. For example, going
                // from collapsed to half expanded emits (COLLAPSED, HALF_EXPANDED).
                if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                    newState == BottomSheetBehavior.STATE_COLLAPSED ||
                    newState == BottomSheetBehavior.STATE_HALF_EXPANDED
                ) {
                    stateChangeSubject.onNext(BottomSheetState(lastState, newState))
                    lastState = newState
                }
            }

            override fun onSlide(bottomSheet: View, newSlideOffset: Float) {
                // A locked sheet skips the group swap, so the navigation bar stays visible. It
                // also clears any partly tracked fast drag.
                if (isLocked) {
                    lastSlideOffset = 0f
                    clearScrollArgs()
                    return
                }
                // Check if collapsed
                switchBottomGroup(newSlideOffset <= COLLAPSE_THRESHOLD)
                // Detect a fast drag while the sheet is being dragged
                if (!isFastScrolling && bottomSheetBehavior.state == BottomSheetBehavior.STATE_DRAGGING) {
                    checkIfFastScrolling(newSlideOffset)
                }

                // When the sheet starts settling after a fast drag, this overrides the behavior's
                // own target once. Clearing the arguments stops it from overriding again on later
                // slide events.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_SETTLING && isFastScrolling) {
                    decideFinalState(newSlideOffset)
                    clearScrollArgs()
                }

                lastSlideOffset = newSlideOffset
            }

            /**
             * Worked example: a drag from 0.30 to 0.33 gives delta 0.03, which is fast and upward
             * with speed 0.03. Settling at 0.40 gives half expanded. A delta of 0.05 exceeds 0.04,
             * so the sheet expands at any offset. A fast downward drag always collapses.
             */
            private fun decideFinalState(newSlideOffset: Float) {
                when (fastScrollingDirection) {
                    Direction.DOWN -> bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    Direction.UP -> {
                        when {
                            newSlideOffset <= EXPAND_THRESHOLD && fastScrollingInitVelocity <= FLING_VELOCITY_THRESHOLD -> {
                                bottomSheetBehavior.state =
                                    BottomSheetBehavior.STATE_HALF_EXPANDED
                            }
                            newSlideOffset >= HALF_EXPANDED_THRESHOLD || fastScrollingInitVelocity > FLING_VELOCITY_THRESHOLD -> {
                                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                            }
                        }
                    }
                    // When isFastScrolling is true, NONE cannot occur, because the delta must
                    // exceed the threshold in size and so is never zero.
                    Direction.NONE -> Unit
                }
            }

            private fun clearScrollArgs() {
                isFastScrolling = false
                fastScrollingDirection = Direction.NONE
                fastScrollingInitVelocity = 0F
            }

            private fun checkIfFastScrolling(newSlideOffset: Float) {
                // Compares this offset with the one stored at the end of the previous onSlide
                // call. The value is a per-event difference, not one measured over time.
                val deltaSlide = newSlideOffset - lastSlideOffset
                val isFastDrag = deltaSlide.absoluteValue > FAST_SCROLL_VELOCITY_THRESHOLD
                isFastScrolling = isFastDrag
                if (isFastScrolling) {
                    fastScrollingInitVelocity = deltaSlide.absoluteValue
                    fastScrollingDirection = when {
                        deltaSlide > 0 -> Direction.UP
                        deltaSlide < 0 -> Direction.DOWN
                        else -> Direction.NONE
                    }
                }
            }
        }
    }

    /**
     * The overlay and the deals group are shown together, and the navigation group is shown only
     * when they are hidden.
     */
    private fun switchBottomGroup(isCollapsed: Boolean) {
        dealsFullScreenModalView.visibility = if (isCollapsed) View.INVISIBLE else View.VISIBLE
        dealsGroup.visibility = if (isCollapsed) View.INVISIBLE else View.VISIBLE
        bottomNavGroup.visibility = if (isCollapsed) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A full-screen 35%-black overlay that starts invisible. Because it is clickable, taps on it
     * do not reach the web view. A throttled tap collapses the sheet, and the subscription ends
     * when the web view container first detaches.
     */
    private fun _CoordinatorLayout.createFullScreenModal() {
        dealsFullScreenModalView = view {
            id = R.id.dealsBottomSheetFullScreenModal
            isClickable = true
            visibility = View.INVISIBLE
            backgroundColorResource = R.color.black_35a
            layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

            throttleClicks()
                .`as`(AutoDispose.autoDisposable(webViewContainerCoordLayout.detaches().take(1).ignoreElements()))
                .subscribe {
                    collapseBottomSheet()
                }
        }
    }

    /**
     * Hides the drag indicator while locked and installs a new callback with the lock flag. The
     * current state is left alone: locking an open sheet collapses it only at its next state
     * change. Assigning the params again requests a new layout.
     */
    override fun triggerBottomSheetLock(shouldLock: Boolean) {
        bottomSheetDragIndicator.visibility = if (shouldLock) View.INVISIBLE else View.VISIBLE
        bottomBarContainer.apply {
            val params = layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            val newCallback = getBottomSheetScrollCallback(bottomSheetBehavior, shouldLock)
            bottomSheetBehavior.setBottomSheetCallback(newCallback)
            layoutParams = params
        }
    }

    override fun collapseBottomSheet() {
        updateBottomSheetBehavior {
            it.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
    override fun expandBottomSheet() {
        updateBottomSheetBehavior {
            it.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The ratio is set before the state, so the sheet moves to the new half-expanded height rather
     * than the old one.
     */
    override fun halfExpandBottomSheet(newHalfExpandedRatio: Float) {
        updateBottomSheetBehavior {
            it.halfExpandedRatio = newHalfExpandedRatio
            it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    /**
     * Restores the 0.5 ratio that getBottomSheetBehaviour starts with, without moving the sheet.
     */
    override fun resetHalfExpandedRatio() {
        updateBottomSheetBehavior {
            it.halfExpandedRatio = 0.5f
        }
    }

    /**
     * Throws NullPointerException if the container's params are not coordinator params or hold no
     * BottomSheetBehavior.
     */
    override val halfExpandedRatio get() = bottomBarContainer
        .layoutParams
        .let { it as? CoordinatorLayout.LayoutParams }
        ?.behavior
        ?.let { it as? BottomSheetBehavior<*> }
        ?.halfExpandedRatio
        ?: throw NullPointerException()

    /**
     * Bounces the drag indicator with decaying hops of 15, 8 and 4 pixels upward, returning to 0
     * after each. The animation lasts 600 ms in total and starts after a 2 s delay. Every call
     * starts a new animator.
     */
    override fun playBottomSheetAnimation() {
        ObjectAnimator.ofFloat(
            bottomSheetDragIndicator,
            "translationY",
            0f,
            -15f,
            0f,
            -8f,
            0f,
            -4f,
            0f,
        ).apply {
            duration = ANIMATION_DURATION
            startDelay = ANIMATION_START_DELAY
            start()
        }
    }

    /**
     * Every sheet control goes through here. The hard casts throw ClassCastException if the
     * container is not set up as createBottomView does it. Assigning the params back requests a
     * new layout after the block changes the behavior.
     */
    override fun updateBottomSheetBehavior(block: (BottomSheetBehavior<*>) -> Unit) {
        bottomBarContainer.apply {
            val params = layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            block(bottomSheetBehavior)
            layoutParams = params
        }
    }

    /**
     * Both values are BottomSheetBehavior STATE_ constants: the last reported settled state and
     * the one just reached.
     */
    data class BottomSheetState(val lastState: Int, val newState: Int)
    /**
     * UP means the slide offset is increasing, toward expanded. DOWN means it is decreasing,
     * toward collapsed.
     */
    enum class Direction { UP, DOWN, NONE }
}
