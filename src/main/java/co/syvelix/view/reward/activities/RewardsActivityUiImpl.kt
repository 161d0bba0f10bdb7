/*
 * Builds the rewards-activity screen in code with Anko inside one ConstraintLayout: a toolbar
 * above a list, a centred loader, a small loader at the bottom and an empty-state view. createView
 * must run first because it assigns every view field and wires the constraints. After that,
 * callers switch modes with setupViewState and show or hide the bottom loader separately with
 * setPageLoader.
 */
package co.syvelix.view.reward.activities

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.topPadding

class RewardsActivityUiImpl : RewardsActivityUi {

    /**
     * Each view field is assigned only inside createView; calling setupViewState or setPageLoader
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var toolbar: MaterialToolbar
    override lateinit var listRv: RecyclerView
    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var smallLoadingIndicator: LottieAnimationView
    override lateinit var emptyStateViewUi: EmptyStateViewUI

    override fun createView(ui: AnkoContext<RewardsActivityFragment>) = with(ui) {
        constraintLayout {
            id = R.id.rewardsActivityContainer
            container = this
            setBackgroundColorAttr(android.R.attr.colorBackground)
            // Animates the container's layout changes when the state methods below toggle child
            // visibility.
            layoutTransition = LayoutTransition()

            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.toolbar
                title = "Your rewards activity"
                // The elevation is 4dp turned into pixels, so a density of 2.0 gives 8px; the fill
                // uses colorBackground so the bar matches the container behind it.
                background = MaterialShapeDrawable.createWithElevationOverlay(context, 4 * resources.displayMetrics.density).apply {
                    fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                }
                elevation = 0F
                visibility = View.VISIBLE
                topPadding = globalTopWindowInset
            }.lparams(matchConstraint, wrapContent)

            // Both sizes are matchConstraint, so the list's bounds come entirely from the
            // constraint set applied below.
            listRv = recyclerView {
                id = R.id.rewardsActiviyListRv
                layoutManager = LinearLayoutManager(context)
                isFocusable = false
                isFocusableInTouchMode = false
                isNestedScrollingEnabled = false
            }.lparams(matchConstraint, matchConstraint)

            loadingIndicator = customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                // Loops until setupViewState cancels it; the constraint set centres this loader in
                // the parent.
                repeatCount = LottieDrawable.INFINITE
            }.lparams(dimen(R.dimen.lottie_loader_size), dimen(R.dimen.lottie_loader_size))

            smallLoadingIndicator = customView<LottieAnimationView> {
                id = R.id.smallLoadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                repeatCount = LottieDrawable.INFINITE
                // Hidden until setPageLoader(true). While it is gone, ConstraintLayout collapses
                // it to a point with zero margins at the bottom, so the list above stretches down
                // to the parent's bottom.
                visibility = View.GONE
            }.lparams(dip(32), dip(32))

            // The delegate context makes the empty-state views children of this layout; its
            // container starts invisible, and only the error and empty states reveal it.
            emptyStateViewUi = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
                actionButton.visibility = View.VISIBLE
                emptyStateViewContainer.apply {
                    setBackgroundColorAttr(android.R.attr.colorBackground)
                    visibility = View.INVISIBLE
                }
            }

            // Clones the constraints of the children added so far, adds the connections, then
            // applyTo writes them back; this block must stay after the last child is added.
            _ConstraintSet().apply {
                clone(this@constraintLayout)
                toolbar.connect(SideSideViewId(TOPS, parentId), SideSideViewId(HORIZONTAL, parentId))
                // The list fills the space between the toolbar and the small loading indicator
                listRv.connect(
                    SideSideViewId(HORIZONTAL, parentId),
                    SideSideView(SideSide(TOP, BOTTOM), toolbar),
                    SideSideView(SideSide(BOTTOM, TOP), smallLoadingIndicator)
                )
                loadingIndicator.connect(SideSideViewId(ALL, parentId))
                // Pinned 8dp above the parent's bottom and centred horizontally, under the list.
                smallLoadingIndicator.connect(SideSideViewIdMargin(BOTTOMS, parentId, dip(8)), SideSideViewId(HORIZONTAL, parentId))
                applyTo(this@constraintLayout)
            }
        }

    }

    /**
     * The isAnimating check keeps a second true call from restarting a loop that is already
     * running, and false cancels it; visibility then follows the flag, so true gives VISIBLE and
     * false gives GONE.
     */
    override fun setPageLoader(isLoading: Boolean) {
        if (isLoading) {
            if(!smallLoadingIndicator.isAnimating){
                smallLoadingIndicator.playAnimation()
            }
        } else {
            smallLoadingIndicator.cancelAnimation()
        }
        smallLoadingIndicator.isGone = !isLoading
    }

    /**
     * LOADING and the empty or error branch hide the small loader, but CONTENT leaves it as
     * setPageLoader last set it; the toolbar is shown only in CONTENT.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                listRv.visibility = View.GONE
                toolbar.visibility = View.GONE
                emptyStateViewUi.emptyStateViewContainer.visibility = View.GONE
                loadingIndicator.visibility = View.VISIBLE
                loadingIndicator.playAnimation()
                smallLoadingIndicator.visibility = View.GONE
            }
            ViewState.CONTENT -> {
                listRv.visibility = View.VISIBLE
                toolbar.visibility = View.VISIBLE
                emptyStateViewUi.emptyStateViewContainer.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                loadingIndicator.cancelAnimation()
            }
            ViewState.ERROR_STATE, ViewState.EMPTY_STATE -> {
                listRv.visibility = View.GONE
                toolbar.visibility = View.GONE
                emptyStateViewUi.emptyStateViewContainer.visibility = View.VISIBLE
                smallLoadingIndicator.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                loadingIndicator.cancelAnimation()
            }
        }
    }
}
