/*
 * Builds the deals page in code with Anko as one ConstraintLayout and switches which of its
 * children show as the page state changes. createView must run before the other methods, because
 * it assigns every lateinit view property and they read those properties. createView adds all
 * children first, then clones the layout into a constraint set, links the children and applies it
 * back. setupViewState handles whole-page states: a centred loader, the grid, or the empty view.
 * setLoader only drives the small loader under the grid, so both methods write gridLoaderView's
 * visibility.
 */
package co.syvelix.view.shop.deals.page

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.common.widgets.recyclerview.ColumnRelativePaddingDecoration
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import cz.alrenex.ankoconstraintlayout.START
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.topPadding

class DealsPageUiImpl : DealsPageUi {

    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var headerView: FrameLayout
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var toolbar: MaterialToolbar
    override lateinit var titleTv: TextView
    override lateinit var gridItemsRv: RecyclerView
    override lateinit var gridLoaderView: LottieAnimationView

    /**
     * Starts the grid loader only if it is not already running, so repeated true calls don't
     * restart the animation; false cancels it. Visibility is set last and follows the flag in both
     * cases.
     */
    override fun setLoader(isLoading: Boolean) {
        if (isLoading) {
            if (!gridLoaderView.isAnimating)
                gridLoaderView.playAnimation()
        } else {
            gridLoaderView.cancelAnimation()
        }
        gridLoaderView.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Returns the root ConstraintLayout. Each child is created and stored in its property here,
     * and the layout rules are set in one pass at the end.
     */
    override fun createView(ui: AnkoContext<DealsFragment>) = with(ui) {
        constraintLayout {
            id = R.id.dealsPageContainer
            setBackgroundColorAttr(android.R.attr.colorBackground)
            layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)
            // Animates changes to the children, such as the visibility switches made by
            // setupViewState and setLoader.
            layoutTransition = LayoutTransition()

            // Sized matchConstraint both ways, so its size comes only from the constraints below:
            // from the parent's top down to the top of the grid. It is added first, so later
            // children draw over it.
            headerView = frameLayout {
                backgroundColor = ContextCompat.getColor(context, R.color.colorBackground_Light)
                isClickable = false
                id = R.id.dealsHeaderViewFl
            }.lparams(matchConstraint, matchConstraint)

            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.toolbar
                visibility = View.VISIBLE
                // The drawable's elevation is 4 times the screen density in pixels (8px at density
                // 2). It decides the overlay tint on the colorBackground fill.
                background = MaterialShapeDrawable.createWithElevationOverlay(context, 4 * context.resources.displayMetrics.density).apply {
                    fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                }
                // Always 0, so the view casts no shadow; only the drawable's overlay elevation
                // above affects how it looks.
                elevation = 0 * context.resources.displayMetrics.density
                // Padding by the top window inset keeps the toolbar's content below the status
                // bar.
                topPadding = globalTopWindowInset
            }.lparams(matchConstraint, wrapContent)

            titleTv = ankoView({ Title2Bold.textViewFactory(it) }, 0) {
                text = ctx.getString(R.string.deals_page_title)
                id = R.id.dealsPageTitleTv
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                gravity = START
            }.lparams(matchConstraint, wrapContent)

            gridItemsRv = recyclerView {
                id = R.id.dealsGridViewRv
                // Two-column grid. The decoration below gets 16dp and 8dp, turned into pixels with
                // dip.
                layoutManager = GridLayoutManager(ctx, 2)
                backgroundColor = Color.TRANSPARENT
                isFocusable = false
                isFocusableInTouchMode = false
                addItemDecoration(
                    ColumnRelativePaddingDecoration(
                        ctx.dip(16),
                        ctx.dip(8)
                    )
                )
            }.lparams(matchConstraint, matchConstraint)

            // Hidden at start; setLoader shows it. It is 32dp square and is pinned to the bottom
            // of the parent.
            gridLoaderView = ankoView({ AnkoInternals.initiateView(it, LottieAnimationView::class.java) }, 0) {
                id = R.id.dealsGridloadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                repeatCount = LottieDrawable.INFINITE
                visibility = View.GONE
            }.lparams(ctx.dip(32), ctx.dip(32))

            // No visibility is set, so it shows from creation until setupViewState hides it.
            // Constraining all sides to the parent centres it.
            loadingIndicator = ankoView({ AnkoInternals.initiateView(it, LottieAnimationView::class.java) }, 0) {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                repeatCount = LottieDrawable.INFINITE
            }.lparams(ctx.dimen(R.dimen.lottie_loader_size), ctx.dimen(R.dimen.lottie_loader_size))

            // Built with a delegate on this layout, so its container can be linked in the
            // constraint set below. It starts INVISIBLE with its action button shown.
            emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this@constraintLayout)).apply {
                actionButton.visibility = View.VISIBLE
                emptyStateViewContainer.apply {
                    setBackgroundColorAttr(android.R.attr.colorBackground)
                    visibility = View.INVISIBLE
                }
            }

            // Constraints are applied once all children have been added
            _ConstraintSet().apply {
                // Clones the current children's layout params, so it has to run after every child
                // has been added.
                clone(this@constraintLayout)
                toolbar.connect(
                    SideSideViewId(HORIZONTAL, parentId),
                    SideSideViewId(TOPS, parentId)
                )
                titleTv.connect(
                    SideSideViewMargin(SideSide(TOP, BOTTOM), toolbar, ctx.dip(12)),
                    SideSideViewIdMargin(HORIZONTAL, parentId, ctx.dip(16))
                )
                gridLoaderView.connect(
                    SideSideViewIdMargin(BOTTOMS, parentId, ctx.dip(8)),
                    SideSideViewId(HORIZONTAL, parentId)
                )
                // The grid runs from 12dp below the title down to the top of the grid loader. When
                // that loader is GONE, ConstraintLayout shrinks it to a point and drops its
                // margin, so the grid reaches almost to the parent's bottom.
                gridItemsRv.connect(
                    SideSideViewMargin(SideSide(TOP, BOTTOM), titleTv, ctx.dip(12)),
                    SideSideView(SideSide(BOTTOM, TOP), gridLoaderView),
                    SideSideViewId(HORIZONTAL, parentId)
                )
                headerView.connect(
                    SideSideViewId(TOPS, parentId),
                    SideSideView(SideSide(BOTTOM, TOP), gridItemsRv),
                    SideSideViewId(HORIZONTAL, parentId)
                )
                // ALL with parentId centres the full-page loader in the layout.
                loadingIndicator.connect(SideSideViewId(ALL, parentId))
                // The empty view fills the area below the title. It covers the toolbar and title
                // in no state.
                emptyStateViewUI.emptyStateViewContainer.connect(
                    SideSideView(SideSide(TOP, BOTTOM), titleTv),
                    SideSideViewId(BOTTOMS, parentId),
                    SideSideViewId(HORIZONTAL, parentId)
                )
                // Writes the linked constraints back onto the layout, replacing the params the
                // children were created with.
                applyTo(this@constraintLayout)
            }
        }
    }

    /**
     * LOADING hides the grid and the grid loader and starts the centred loader. CONTENT only shows
     * the grid and hides the centred loader and the empty view; it leaves gridLoaderView as
     * setLoader last set it. ERROR_STATE and EMPTY_STATE both hide everything but the empty view
     * and stop the centred animation.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                gridItemsRv.visibility = View.GONE
                gridLoaderView.visibility = View.GONE
                loadingIndicator.visibility = View.VISIBLE
                loadingIndicator.playAnimation()
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }
            ViewState.CONTENT -> {
                gridItemsRv.visibility = View.VISIBLE
                loadingIndicator.visibility = View.GONE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }
            ViewState.ERROR_STATE, ViewState.EMPTY_STATE -> {
                gridItemsRv.visibility = View.GONE
                gridLoaderView.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                loadingIndicator.cancelAnimation()
                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }
        }
    }
}
