/*
 * Builds the home dashboard's view tree with Anko: a swipe-refresh layout wraps a nested scroll
 * view, whose constraint layout holds a title, a tap-and-zip tile, one account card group per
 * supported product type, a reward heading and card, a carousel section and a discover list. Every
 * lateinit property is assigned inside createView, so updateProductUiState and setLoading must
 * only run after it. The account card groups share the uiEvents relay to emit user events. Once
 * all children exist, a constraint set stacks the non-helper children top to bottom in the order
 * they were added and gives each view its margins.
 */
package co.syvelix.view.home

import android.animation.LayoutTransition
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.syvelix.R
import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.ZipLogger
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.Loading
import co.syvelix.view.common.ProductUiState
import co.syvelix.view.common.UiEvent
import co.syvelix.view.common.theme.Subheading1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.theme.Title4Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.contentful.CarouselSectionViewUI
import co.syvelix.view.common.widgets.contentful.CarouselSectionViewUIImpl
import co.syvelix.view.common.widgets.custom._Group
import co.syvelix.view.home.contentful.DashboardTapAndZipTileUI
import co.syvelix.view.home.contentful.DashboardTapAndZipTileUIImpl
import co.syvelix.view.reward.dashboard.RewardBalanceCardViewUI
import co.syvelix.view.reward.dashboard.RewardBalanceCardViewUIImpl
import com.jakewharton.rxrelay2.PublishRelay
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.nestedScrollView

@Suppress("TooManyFunctions")
class DashboardUiImpl : DashboardUi, ZipLogger {
    /**
     * The same relay is handed to every AccountCardGroupUiImpl, so all card groups emit through
     * it; a PublishRelay keeps no value, so subscribers only see events sent after they subscribe.
     */
    override val uiEvents: PublishRelay<UiEvent> = PublishRelay.create()
    override lateinit var rewardTitleTV: TextView
    override lateinit var discoverGroup: _Group
    override lateinit var dashboardTitleTv: TextView
    override lateinit var discoverRV: RecyclerView
    override lateinit var rewardGroup: _Group
    override lateinit var scrollView: NestedScrollView
    override lateinit var swipeRefresh: SwipeRefreshLayout

    override lateinit var rewardCardUI: RewardBalanceCardViewUI
    override lateinit var tapAndZipTileUI: DashboardTapAndZipTileUI
    /**
     * Keyed by ProductType.supportedValues(); getValue throws NoSuchElementException for any other
     * type.
     */
    override lateinit var accountCardGroups: Map<ProductType, AccountCardGroupUi>
    override lateinit var jtbdCarouselUI: CarouselSectionViewUI
    /**
     * Throws if createView has not run yet or if productType has no card group.
     */
    override fun updateProductUiState(productType: ProductType, productUiState: ProductUiState) {
        accountCardGroups.getValue(productType).updateProductUiState(productUiState)
    }

    /**
     * Each stored name goes through ProductType.valueOf, which throws IllegalArgumentException for
     * an unknown name, and then through getValue. An empty list changes nothing.
     */
    override fun setLoading() =
        UserPreferences.latestVisibleAccounts
            .forEach {
                accountCardGroups.getValue(ProductType.valueOf(it))
                    .updateProductUiState(Loading)
            }

    override fun createView(ui: AnkoContext<DashboardFragment>): View = with(ui) {
        ankoView(AnkoAppCompatViews.SWIPE_REFRESH_LAYOUT, 0) {
            id = R.id.dashboardSwipeRefreshLayout
            swipeRefresh = this

            // The pull distance is a third of the screen height in pixels; for example, 720dp at
            // density 2 gives 1440px, so the sync triggers at 480px.
            setDistanceToTriggerSync(dip(ui.ctx.resources.configuration.screenHeightDp) / 3)
            // The spinner scales in while travelling from 96dp to its resting offset at 128dp.
            setProgressViewOffset(true, dip(96), dip(128))

            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                // Shifts the whole dashboard down by globalTopWindowInset.
                topMargin = globalTopWindowInset
            }

            setBackgroundColorAttr(android.R.attr.colorBackground)

            nestedScrollView {
                id = R.id.dashboardNestedScrollView
                isFillViewport = true
                scrollView = this

                constraintLayout {
                    id = R.id.dashboardContentCl
                    clipChildren = false
                    bottomPadding = dip(16)

                    // LayoutTransition leaves CHANGING disabled by default; enabling it animates
                    // the bounds of other children when sections change size or visibility.
                    layoutTransition = LayoutTransition().apply {
                        enableTransitionType(LayoutTransition.CHANGING)
                    }

                    dashboardTitleTv = ankoView(Title2Bold::textViewFactory, 0) {
                        id = R.id.dashboardTitleTv
                        setText(R.string.dashboard_title_message)
                    }.lparams(matchConstraint, wrapContent)

                    // The sub-UIs receive this delegate so their views are built inside this
                    // constraint layout and become part of the stacking below.
                    val delegate = AnkoContext.createDelegate(this)

                    tapAndZipTileUI = DashboardTapAndZipTileUIImpl(delegate) {
                        layoutParams = ConstraintLayout.LayoutParams(matchConstraint, dimen(R.dimen.dashboardTapAndZipCardHeight))
                        // Starts hidden; GONE views take no space in the stack until shown.
                        visibility = View.GONE
                    }

                    accountCardGroups = ProductType.supportedValues().map {
                        it to AccountCardGroupUiImpl(delegate, it, uiEvents)
                    }.toMap()

                    rewardTitleTV = ankoView(Title4Bold::textViewFactory, 0) {
                        id = R.id.dashboardCashbackTitleTV
                        visibility = View.GONE
                        setText(R.string.dashboard_cashback_card_heading)
                    }.lparams(matchConstraint, wrapContent)

                    rewardCardUI = RewardBalanceCardViewUIImpl(delegate) {
                        layoutParams = ConstraintLayout.LayoutParams(matchConstraint, dimen(R.dimen.rewardBalanceCardHeight))
                        visibility = View.GONE
                    }

                    jtbdCarouselUI = CarouselSectionViewUIImpl(delegate, ContentModelType.JTBD_CAROUSEL_SECTION) {
                        layoutParams = ConstraintLayout.LayoutParams(matchConstraint, wrapContent)
                        visibility = View.GONE
                    }

                    // Declared lateinit because it is assigned inside the group's apply block and
                    // read later by the margin logic.
                    lateinit var discoverTitleTv: TextView
                    discoverGroup = _Group(this).apply {
                        // A generated id lets the constraint set address this view.
                        id = View.generateViewId()
                        visibility = View.INVISIBLE
                        discoverTitleTv = ankoView(Subheading1::textViewFactory, 0) {
                            id = R.id.discoverTitleTv
                            setText(R.string.dashboard_discover_title)
                        }.lparams(matchConstraint, wrapContent)

                        discoverRV = recyclerView {
                            id = R.id.discoverRV
                            // With nested scrolling off, the outer NestedScrollView does the
                            // scrolling and the list lays out at its full wrapContent height.
                            isNestedScrollingEnabled = false
                            isFocusable = false
                            layoutManager = LinearLayoutManager(context)
                            clipChildren = false
                            addItemDecoration(SpacesItemDecoration(dip(16)))
                        }.lparams(matchConstraint, wrapContent)
                    }

                    // Stacks the content views vertically under each other and sets per-view margins
                    val contentChildren = children
                    val set = _ConstraintSet()
                    // Cloning copies the constraints already on the children, so the edits below
                    // start from them.
                    set.clone(this)
                    with(set) {
                        // ConstraintHelper instances are left out of the chain because they are
                        // not laid out as visible content.
                        val listViews = contentChildren.filter { it !is ConstraintHelper }
                        // The first content view is pinned to the parent's top and to both
                        // horizontal sides.
                        listViews.first().connect(
                            SideSideViewId(TOPS, parentId),
                            SideSideViewId(HORIZONTAL, parentId)
                        )
                        // windowed(2) yields consecutive pairs, so [a, b, c] gives (a, b) and (b,
                        // c); each lower view's top is attached to the bottom of the view above
                        // it.
                        listViews.windowed(2).forEach { (above, below) ->
                            below.connect(
                                SideSideView(SideSide(TOP, BOTTOM), above),
                                SideSideViewId(HORIZONTAL, parentId)
                            )
                        }
                        // Iterates over every child, helpers included.
                        children.forEach { view ->
                            val horizontalMargin = view.dip(if (view == jtbdCarouselUI.container) 0 else 16)
                            setMargin(view.id, START, horizontalMargin)
                            setMargin(view.id, END, horizontalMargin)
                            // Top gaps in dp: 40 before the discover title and the carousel, 32
                            // before the reward heading, 28 before the dashboard title and 16 for
                            // everything else.
                            val topMargin = when (view) {
                                discoverTitleTv, jtbdCarouselUI.container -> 40
                                rewardTitleTV -> 32
                                dashboardTitleTv -> 28
                                else -> 16
                            }
                            setMargin(view.id, TOP, view.dip(topMargin))
                            // Only the reward card gets an 8dp bottom margin.
                            setMargin(view.id, BOTTOM, view.dip(if (view == rewardCardUI.container) 8 else 0))
                        }
                    }
                    // Writes the edited constraints back to the layout; this must come after every
                    // child has been added, or later views would be left unconstrained.
                    set.applyTo(this)
                }
            }
        }
    }

    /**
     * Adds spaceInPixel below every item, the last one included; with dip(16) each row ends with a
     * 16dp gap.
     */
    class SpacesItemDecoration(private val spaceInPixel: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = spaceInPixel
        }
    }
}
