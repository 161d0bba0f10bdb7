/*
 * Builds one reward section inside a constraint layout: a title, a feed list, a see-all button, an
 * empty/error tile and a shimmer loading placeholder. The constructor runs createView, which
 * assigns every lateinit view field, and only then hands the root to the caller's init lambda.
 * render switches those views on and off for the given view state. In the content state it fills
 * the list adapter with either a masked preview or the full feed. Error and empty states are
 * passed on to the tile.
 */
package co.syvelix.view.reward.overview.feed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.reward.RewardFeed
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.HeadlineBold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.reward.overview.RewardEmptyStateTileUI
import co.syvelix.view.reward.overview.RewardEmptyStateTileUIImpl

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.reactivex.subjects.PublishSubject
import io.supercharge.shimmerlayout.ShimmerLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.recyclerview.v7.recyclerView

class RewardFeedSectionUIImpl(
    val ui: AnkoContext<ViewGroup>,
    init: ConstraintLayout.() -> Unit = {}
) : RewardFeedSectionUI {

    override lateinit var containerCL: ConstraintLayout

    override lateinit var loadingContainerSL: ShimmerLayout

    override lateinit var titleTV: TextView
    override lateinit var howToEarnFeedRV: RecyclerView
    override lateinit var seeAllBtn: Button

    override lateinit var emptyStateTileUI: RewardEmptyStateTileUI<RewardFeedSectionViewData>

    // createView must run first, because it is what assigns containerCL; with the two calls
    // swapped, init(containerCL) would throw UninitializedPropertyAccessException.
    init {
        createView(ui)
        init(containerCL)
    }

    override fun render(
        viewData: RewardFeedSectionViewData,
        itemClickSubject: PublishSubject<String>
    ) {
        // INVISIBLE rather than GONE, so the list keeps its place in the layout, and the button
        // constrained below it stays put.
        howToEarnFeedRV.isInvisible = viewData.viewState != ViewState.CONTENT
        // In CONTENT this value is replaced again further down by viewData.hasMore.
        seeAllBtn.isVisible = viewData.viewState == ViewState.CONTENT
        emptyStateTileUI.emptyStateViewContainer.isVisible =
            viewData.viewState in arrayOf(ViewState.EMPTY_STATE, ViewState.ERROR_STATE)
        loadingContainerSL.isVisible = viewData.viewState == ViewState.LOADING
        // The shimmer is pinned to the parent's top, so the title is hidden only while it shows.
        titleTV.isInvisible = viewData.viewState == ViewState.LOADING

        if (viewData.viewState == ViewState.LOADING)
            loadingContainerSL.startShimmerAnimation()
        else
            loadingContainerSL.stopShimmerAnimation()

        when (viewData.viewState) {
            ViewState.CONTENT -> {
                (howToEarnFeedRV.adapter as RewardFeedItemAdapter).apply {
                    clickSubject = itemClickSubject
                    val mappedFeeds: List<RewardFeed>

                    // Example: 8 feeds, hasMore true, hasSeenAll false: the first
                    // REWARD_FEED_SECTION_INIT_ITEM_SIZE items are shown and the last of them is
                    // masked. With an empty feeds list, last() throws NoSuchElementException.
                    if (viewData.hasMore && !viewData.hasSeenAll) {
                        // Only a preview of the feed is shown, with its last item masked
                        mappedFeeds = viewData.feeds.take(REWARD_FEED_SECTION_INIT_ITEM_SIZE)
                        // take builds a new list but keeps the same RewardFeed objects, so this
                        // flag stays on the item held by viewData across renders.
                        mappedFeeds.last().isMasked = true
                    } else {
                        mappedFeeds = viewData.feeds
                        // Clears masks left by an earlier preview render, since those were set on
                        // these same objects.
                        mappedFeeds.forEach { feedItemObj ->
                            feedItemObj.apply {
                                isMasked = false
                            }
                        }
                    }

                    feedItems = mappedFeeds

                    // Overrides the CONTENT-only rule above: the button shows only when there are
                    // more items than the preview.
                    seeAllBtn.isVisible = viewData.hasMore

                    // After everything has been seen, the button offers to collapse back to the
                    // preview.
                    val buttonTextResId = if (viewData.hasSeenAll) {
                        R.string.cashback_overview_how_to_earn_section_see_less_button
                    } else {
                        R.string.cashback_overview_section_see_all_button
                    }

                    seeAllBtn.textResource = buttonTextResId
                }
            }
            // Only these two states change the tile's content; LOADING changes only the visibility
            // flags set above.
            ViewState.ERROR_STATE,
            ViewState.EMPTY_STATE -> emptyStateTileUI.setupViewState(viewData)
            else -> {
                // No view change
            }
        }
    }

    // Children are added as empty tile, then content, then loading, so with equal elevation the
    // shimmer is drawn on top. The constraint set runs last because it needs all the lateinit
    // fields to be assigned.
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            id = R.id.rewardOverviewHowToEarnContainerCL

            containerCL = this

            createEmptyStateView(this)
            createContentView(this)
            createLoadingView(this)

            applyConstraintSet {
                titleTV.connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId with dip(16)
                )

                howToEarnFeedRV.connect(
                    TOP to BOTTOM of titleTV with dip(4),
                    HORIZONTAL of parentId
                )

                seeAllBtn.connect(
                    TOP to BOTTOM of howToEarnFeedRV,
                    HORIZONTAL of parentId
                )

                emptyStateTileUI.emptyStateViewContainer.connect(
                    HORIZONTAL of parentId with dip(16),
                    TOP to BOTTOM of titleTV with dip(24)
                )

                loadingContainerSL.connect(
                    HORIZONTAL of parentId,
                    TOPS of parentId
                )
            }

            // The root spans its parent's width and takes its own height from its content.
            layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent)
        }
    }

    // The placeholder starts visible and animating, so the section looks like it is loading until
    // the first render. Each shimmer sweep lasts 1000 ms.
    private fun createLoadingView(container: _ConstraintLayout) {
        loadingContainerSL = container.customView<ShimmerLayout> {
            id = R.id.loadingContainerFL
            visibility = View.VISIBLE
            setShimmerAnimationDuration(1000)
            setShimmerColor(ContextCompat.getColor(context, R.color.white_70a))

            imageView {
                id = R.id.loadingShimmerIV

                layoutParams = FrameLayout.LayoutParams(
                    container.wrapContent,
                    container.wrapContent
                ).apply {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                setImageResource(R.drawable.bg_reward_section_shimmer)
            }

            startShimmerAnimation()
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                container.matchConstraint,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // validate() turns the match-constraint width into the layout params' internal
                // state before the params are attached.
                validate()
            }
        }
    }

    private fun createEmptyStateView(container: _ConstraintLayout) {
        // The tile is built through a delegate context on container, so its view is added straight
        // into this layout. It stays hidden until an empty or error render.
        this.emptyStateTileUI = RewardEmptyStateTileUIImpl<RewardFeedSectionViewData>(
            AnkoContext.createDelegate(container)
        ).apply {
            emptyStateViewContainer.isVisible = false

            emptyStateViewContainer.layoutParams = ConstraintLayout.LayoutParams(
                container.matchConstraint,
                container.context.dimen(R.dimen.rewardEmptyStateCardHeight)
            )
        }
    }

    private fun createContentView(container: _ConstraintLayout) {
        with(container) {
            // theme = 0 applies no extra theme. The title starts invisible and is first shown by
            // render in a non-loading state.
            titleTV = ankoView(HeadlineBold::textViewFactory, theme = 0) {
                id = R.id.rewardOverviewHowToEarnSectionTitleTV
                visibility = View.INVISIBLE
                setText(R.string.cashback_overview_how_to_earn_section_title)
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    matchConstraint,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // A bias of 0 keeps the text at the start side when it is narrower than its
                    // constraints.
                    horizontalBias = 0F
                    validate()
                }
            }

            howToEarnFeedRV = recyclerView {
                id = R.id.rewardOverviewHowToEarnRV
                isInvisible = true

                // This adapter is the one render casts and fills; the list starts invisible until
                // CONTENT.
                adapter = RewardFeedItemAdapter()
                layoutManager = LinearLayoutManager(context)

                // The list takes no focus and does not do nested scrolling.
                isFocusable = false
                isFocusableInTouchMode = false
                isNestedScrollingEnabled = false
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    matchConstraint,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    validate()
                }
            }

            val buttonArgs = intArrayOf(
                R.string.cashback_overview_section_see_all_button,
                R.style.WidgetOverlay_Zip_Button_Text_RewardSeeAll
            )
            // The text resource comes first, followed by the theme overlays of the button
            val resIds = intArrayOf(
                buttonArgs.first(),
                R.style.WidgetOverlay_Zip_Button_Text,
                *buttonArgs.takeLast(1).toIntArray()
            )
            // If the first id is a string resource it becomes the button text, and the remaining
            // ids are treated as themes.
            val stringRes = resIds.firstOrNull()?.takeIf {
                ZipApp.context.resources.getResourceTypeName(it) == "string"
            }
            val themes = if (stringRes != null) resIds.sliceArray(1..resIds.lastIndex) else resIds
            // Each theme wraps the context built so far, so RewardSeeAll wraps Button_Text and its
            // values take precedence. Zero ids are dropped first.
            val themedContext = themes.filter { it != 0 }
                .fold(AnkoInternals.getContext(container)) { themed, theme ->
                    ContextThemeWrapper(themed, theme)
                }

            // Built outside the Anko DSL, so it must be added to container by hand. It starts
            // GONE, so it takes no space until a CONTENT render shows it.
            seeAllBtn = AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                if (stringRes != null) {
                    text = context.getString(stringRes)
                }
                id = R.id.rewardOverviewHowToEarnSeeAllBtn
                // Set after theming, so this color replaces any text color from the overlays.
                textColorResource = R.color.zipActiveBlue
                visibility = View.GONE
                AnkoInternals.addView(container, this)
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    matchConstraint,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    validate()
                }
            }
        }
    }
}
