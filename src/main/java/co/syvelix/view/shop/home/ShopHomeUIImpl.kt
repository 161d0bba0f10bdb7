/*
 * Builds the shop home screen as a view tree in code with Anko. A coordinator layout holds four
 * things: a swipe-to-refresh container with the explore list and an empty-state card, a fixed top
 * search bar, a backdrop behind the status bar, and a floating search history bubble. createView
 * must run before anything else touches the lateinit view properties, because it is the only place
 * they are assigned. The list's scroll events are exposed as one shared observable, and its layout
 * manager reports each ShopsItemAdapter set on it through adapterAttachedEvent. setupViewState
 * then switches between the list and the empty-state card by ViewState.
 */
package co.syvelix.view.shop.home

import android.animation.LayoutTransition
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import co.syvelix.R
import co.syvelix.util.ZipLogger
import co.syvelix.util.colorAttr
import co.syvelix.util.hintResource
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.logNonFatalException
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.common.widgets.custom.SearchHistoryBubbleUI
import co.syvelix.view.common.widgets.custom.SearchHistoryBubbleUIImpl
import co.syvelix.view.common.widgets.recyclerview.OrientationAwareRecyclerView
import co.syvelix.view.shop.home.explore.ShopsItemAdapter

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent
import com.jakewharton.rxbinding3.view.scrollChangeEvents

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.include
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

@Suppress("UnnecessaryVariable")
class ShopHomeUIImpl : ShopHomeUI, ZipLogger {

    /**
     * A PublishSubject replays nothing, so only subscribers present when the adapter is set on
     * exploreRV receive it. Subscribing after the adapter is attached misses that event.
     */
    override var adapterAttachedEvent = PublishSubject.create<ShopsItemAdapter>()

    /**
     * Gives the recycler a card look when hasData is true: white fill, a border stroke, top
     * corners rounded 24dp and the shared content elevation. Otherwise it falls back to a flat
     * theme background. The corner radius is converted to pixels by density, so at density 2.0
     * each top corner gets a 48px radius.
     */
    override fun RecyclerView.setupCardBackground(hasData: Boolean) {
        val view = this
        val elevation = view.context.dimen(R.dimen.exploreContentfulAreaElevation).toFloat()
        if (hasData) {
            val shapeAppearanceModel = ShapeAppearanceModel()
            val materialShapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(view.context, elevation).apply {
                // Corners are set on the model inside apply, before setShapeAppearanceModel hands
                // the model to the drawable at the end of the block.
                shapeAppearanceModel.setTopLeftCorner(RoundedCornerTreatment(
                    24 * view.context.resources.displayMetrics.density
                ))
                shapeAppearanceModel.setTopRightCorner(RoundedCornerTreatment(
                    24 * view.context.resources.displayMetrics.density
                ))
                strokeWidth = view.context.dimen(R.dimen.cardViewStroke).toFloat()
                fillColor = AppCompatResources.getColorStateList(view.context, R.color.white)
                strokeColor = AppCompatResources.getColorStateList(view.context, R.color.card_view_border_color)
                setShapeAppearanceModel(shapeAppearanceModel)
            }
            // The view elevation matches the value the drawable was created with, so the shadow
            // and the elevation overlay tint agree.
            setElevation(elevation)
            setBackground(materialShapeDrawable)
        } else {
            // Both the background and the elevation are reset here, otherwise a card drawable and
            // shadow from an earlier true call would stay on the view.
            setBackgroundColorAttr(android.R.attr.colorBackground)
            setElevation(0f)
        }
    }

    /**
     * These views are assigned only inside createView; reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var bubbleView: SearchHistoryBubbleUI
    override lateinit var exploreScrolls: Observable<ViewScrollChangeEvent>
    override lateinit var exploreHeadlineLottieAnimView: LottieAnimationView
    override lateinit var exploreRV: RecyclerView
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var exploreFixedTopSearchFL: FrameLayout
    override lateinit var exploreFixedTopSearchTIL: TextInputLayout
    override lateinit var searchET : TextInputEditText
    override lateinit var statusBarInset: View
    override lateinit var exploreContainerCL: ConstraintLayout
    override lateinit var swipeRefresh: SwipeRefreshLayout

    private fun setAndStartAnimation(animationView: LottieAnimationView, animationUrl: String?) {
        animationView.setFailureListener {
            logNonFatalException(it)
            animationView.setAnimation(R.raw.lottie_animated_text)
            if (animationView.isAnimating) { animationView.cancelAnimation() }
            animationView.playAnimation()
        }
        if (animationUrl != null) {
            try {
                animationView.setAnimationFromUrl(animationUrl)
            } catch (e: Exception) {
                animationView.setAnimation(R.raw.lottie_animated_text)
            }
        } else {
            animationView.setAnimation(R.raw.lottie_animated_text)
        }
        if (animationView.isAnimating) { animationView.cancelAnimation() }
        animationView.playAnimation()
    }

    override fun createView(ui: AnkoContext<ShopHomeFragment>) = with(ui) {
        coordinatorLayout {
            id = R.id.exploreCoordinatorLayout
            this@ShopHomeUIImpl.swipeRefresh = ankoView(AnkoAppCompatViews.SWIPE_REFRESH_LAYOUT, theme = 0) {
                id = R.id.exploreHomeSwipeRefreshLayout

                val cardElevation = dimen(R.dimen.exploreContentfulAreaElevation).toFloat()
                // Places the refresh spinner below the headline and the search bar rather than at
                // the top of the screen. At density 2.0 the fixed part is dip(28)=56px plus
                // dip(40)=80px, to which the two dimension heights are added. The top window inset
                // then comes on top of that total, and the spinner travels 20dp further down while
                // pulled.
                val distanceFromTopWhenExpanded = dip(28) + dimen(R.dimen.exploreTopSectionHeadlineHeight) +
                    dimen(R.dimen.searchBarDefaultHeight) +
                    dip(40)
                val refreshIndicatorOffsetWhenExpanded = globalTopWindowInset + distanceFromTopWhenExpanded
                setProgressViewOffset(false, refreshIndicatorOffsetWhenExpanded, refreshIndicatorOffsetWhenExpanded + dip(20))
                // Refresh is triggered after pulling a third of the screen height
                val configuration = ctx.resources.configuration
                // The pull distance is in pixels: on a 720dp tall screen at density 2.0,
                // dip(720)=1440px, so the sync triggers after 480px.
                setDistanceToTriggerSync(dip(configuration.screenHeightDp) / 3)

                constraintLayout {
                    id = R.id.exploreContainerCL

                    // The container height wraps its content, while both children are sized purely
                    // by constraints.
                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                    // Animates the visibility swaps between the list and the empty-state card that
                    // setupViewState performs.
                    layoutTransition = LayoutTransition()

                    customView<OrientationAwareRecyclerView> {
                        id = R.id.exploreHomeRv
                        // Items start below the status bar inset, but with clipToPadding false
                        // they can still be drawn into that padding while scrolling.
                        topPadding = globalTopWindowInset
                        bottomPadding = dip(36)
                        clipToPadding = false
                        clipChildren = false
                        isFocusable = false
                        isFocusableInTouchMode = false
                        overScrollMode = View.OVER_SCROLL_NEVER
                        // share() lets several subscribers use one scroll listener on the view
                        // instead of registering one each.
                        exploreScrolls = scrollChangeEvents().share()

                        // RecyclerView calls onAdapterChanged whenever its adapter is replaced.
                        // Only a non-null ShopsItemAdapter is published; any other adapter, or
                        // null, is ignored.
                        layoutManager = object: LinearLayoutManager(context) {
                            override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
                                (newAdapter as? ShopsItemAdapter)?.let { adapterAttachedEvent.onNext(it) }
                            }
                        }
                    }.lparams(matchConstraint, matchConstraint).let { exploreRV = it }
                    // The empty-state view is inflated straight into this constraint layout. Its
                    // container gets the same rounded, stroked card background as
                    // setupCardBackground(true), with the elevation computed above.
                    EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).also {
                        it.emptyStateViewContainer.apply {
                            val shapeAppearanceModel = ShapeAppearanceModel()
                            val materialShapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context, cardElevation).apply {
                                shapeAppearanceModel.setTopLeftCorner(RoundedCornerTreatment(
                                    24 * context.resources.displayMetrics.density
                                ))
                                shapeAppearanceModel.setTopRightCorner(RoundedCornerTreatment(
                                    24 * context.resources.displayMetrics.density
                                ))
                                strokeWidth = context.dimen(R.dimen.cardViewStroke).toFloat()
                                fillColor = AppCompatResources.getColorStateList(context, R.color.white)
                                strokeColor = AppCompatResources.getColorStateList(context, R.color.card_view_border_color)
                                setShapeAppearanceModel(shapeAppearanceModel)
                            }
                            elevation = cardElevation
                            background = materialShapeDrawable
                            layoutParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
                        }

                        // The illustration is shown only when isSmallScreenSize returns false.
                        it.imageIV.isVisible = !context.isSmallScreenSize()
                    }.also {
                        emptyStateViewUI = it
                    }

                    // sets up constraints
                    _ConstraintSet().apply {
                        // clone copies the current children's ids and params, so it must run after
                        // both the recycler and the empty-state container have been added. applyTo
                        // then writes the new constraints back to the layout.
                        clone(this@constraintLayout)

                        // The recycler is tied to the parent's top, both sides and bottom, and the
                        // empty-state container to all four sides, so each fills the container.
                        exploreRV.connect(
                            SideSideViewId(TOPS, parentId),
                            SideSideViewId(HORIZONTAL, parentId),
                            SideSideViewId(BOTTOMS, parentId)
                        )

                        emptyStateViewUI.emptyStateViewContainer.connect(
                            SideSideViewId(ALL, parentId)
                        )

                        applyTo(this@constraintLayout)
                    }
                }.also {
                    exploreContainerCL = it
                }
            }
            frameLayout {
                id = R.id.exploreTopFixedSearchFL
                // INVISIBLE rather than GONE keeps the bar measured and laid out, so its size is
                // already known whenever it is made visible.
                visibility = View.INVISIBLE
                verticalPadding = dip(16)
                horizontalPadding = dip(16)
                layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply {
                    // The margin keeps the bar below the status bar backdrop, which is exactly one
                    // inset tall.
                    topMargin = globalTopWindowInset
                }
                val searchBarElevation = dimen(R.dimen.exploreTopSearchBarElevation).toFloat()
                val searchBarBackground = MaterialShapeDrawable.createWithElevationOverlay(context, searchBarElevation).apply {
                    // The activity is the context itself when it is an AbstractActivity; otherwise
                    // the context is unwrapped from its ContextWrapper. A context that is neither
                    // fails the hard cast with a ClassCastException. A non-zero isLightTheme
                    // attribute selects the light background colour, and zero selects the dark
                    // one.
                    val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
                    fillColor = AppCompatResources.getColorStateList(context,
                        if (activity.attr(R.attr.isLightTheme).data != 0) R.color.colorBackground_Light else R.color.colorBackground_Dark)
                }
                elevation = searchBarElevation
                background = searchBarBackground

                // The inflated text field acts as a button: it cannot take focus, shows no cursor,
                // cannot be long-pressed and is clickable with a ripple. Tapping it therefore
                // raises a click rather than opening the keyboard.
                include<TextInputLayout>(R.layout.til_search_bar) {
                    isFocusable = false
                    isFocusableInTouchMode = false
                    hintResource = R.string.explore_home_search_hint
                    background = MaterialShapeDrawable.createWithElevationOverlay(context).apply {
                        shapeAppearanceModel = ShapeAppearanceModel().apply {
                            setCornerRadius(28 * context.resources.displayMetrics.density)
                        }
                        strokeWidth = context.dimen(R.dimen.searchBorderWidth).toFloat()
                        fillColor = AppCompatResources.getColorStateList(context, R.color.search_box_color)
                        strokeColor = AppCompatResources.getColorStateList(context, R.color.search_box_border_color)
                    }
                    // The non-null assertion throws if the vector drawable cannot be created from
                    // the resources.
                    startIconDrawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_explore_search_colorful, context.theme)!!
                    setStartIconContentDescription(R.string.explore_home_search_hint)
                    // Stops the layout from copying the edit text's pressed and focused states, so
                    // only the edit text's ripple reacts to touch.
                    setAddStatesFromChildren(false)

                    (editText as TextInputEditText).apply {
                        setFocusable(false)
                        setFocusableInTouchMode(false)
                        setCursorVisible(false)
                        setLongClickable(false)
                        isClickable = true
                        ellipsize = TextUtils.TruncateAt.END
                        setHintTextColor(AppCompatResources.getColorStateList(context, R.color.text_on_surface_emphasis_disabled))
                        background = RippleDrawable(AppCompatResources.getColorStateList(context, R.color.explore_search_box_ripple),
                            null, null)
                    }
                    // Assigned after inflation, this id replaces whatever id the included layout
                    // declared.
                    id = R.id.exploreTopFixedSearchBtn
                }.lparams(width = matchParent, height = dimen(R.dimen.searchBarDefaultHeight)) {
                    // Centres the search field within the frame and its 16dp padding.
                    gravity = Gravity.CENTER
                }.also {
                    exploreFixedTopSearchTIL = it
                }
            }.also {
                this@ShopHomeUIImpl.exploreFixedTopSearchFL = it
            }
            // Background behind the status bar
            customView<View> {
                // Sized to the top window inset and filled with the theme background, it paints
                // over list content that scrolls up under the status bar.
                id = R.id.webStatusBarInsetView
                background = MaterialShapeDrawable.createWithElevationOverlay(context).apply {
                    fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                }
            }.lparams(width = matchParent, height = globalTopWindowInset).let { statusBarInset = it }
            // The bubble is built inside this coordinator layout and its existing params are
            // adjusted to pin it to the bottom-end corner with 16dp margins.
            bubbleView = SearchHistoryBubbleUIImpl(AnkoContext.createDelegate(this@coordinatorLayout)).also {

                it.rootLayout.layoutParams = (it.rootLayout.layoutParams as CoordinatorLayout.LayoutParams).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    rightMargin = dip(16)
                    bottomMargin = dip(16)
                }
            }
        }
    }

    /**
     * LOADING and CONTENT both show the list and differ only in whether the refresh spinner runs.
     * EMPTY_STATE and ERROR_STATE hide the list, stop the spinner and show the card, with the
     * action button shown only for ERROR_STATE. With the LayoutTransition on the container, each
     * of these swaps is animated.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING, ViewState.CONTENT -> {
                emptyStateViewUI.emptyStateViewContainer.isGone = true
                exploreRV.isVisible = true
                swipeRefresh.isRefreshing = viewState == ViewState.LOADING
            }
            ViewState.EMPTY_STATE, ViewState.ERROR_STATE -> {
                exploreRV.isGone = true
                swipeRefresh.isRefreshing = false
                emptyStateViewUI.run {
                    emptyStateViewContainer.isVisible = true
                    actionButton.isVisible = viewState == ViewState.ERROR_STATE
                }
            }
        }
    }
}
