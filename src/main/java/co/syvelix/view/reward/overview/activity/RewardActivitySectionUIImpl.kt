/*
 * Builds the activity section of a reward overview screen in one ConstraintLayout, with Anko: a
 * title, a card holding the activity list and a "see all" button, an empty or error tile, and a
 * shimmer loading placeholder. The constructor builds every view through createView and then runs
 * the caller's init block on the container, so all lateinit views exist before render is called.
 * Each render call takes one RewardActivitySectionViewData and sets each part's visibility from
 * its viewState. It starts or stops the shimmer, and in CONTENT it passes the activities and the
 * click subject to the list adapter. The card and the tile sit in the same spot below the title,
 * so visibility alone picks which one shows.
 */
package co.syvelix.view.reward.overview.activity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.HeadlineBold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerViewLight
import co.syvelix.view.map.PaddedDividerItemDecoration
import co.syvelix.view.reward.activities.RewardsActivityAdapter
import co.syvelix.view.reward.overview.RewardEmptyStateTileUI
import co.syvelix.view.reward.overview.RewardEmptyStateTileUIImpl
import com.google.android.material.card.MaterialCardView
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
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalLayout

class RewardActivitySectionUIImpl(
    ui: AnkoContext<out ViewGroup>,
    init: ConstraintLayout.() -> Unit = {}
) : RewardActivitySectionUI {

    // Generics are erased, so this cast is not checked at runtime; it only turns the out-projected
    // context into one typed as AnkoContext<ViewGroup>.
    @Suppress("UNCHECKED_CAST")
    val ui: AnkoContext<ViewGroup> = ui as AnkoContext<ViewGroup>
    override lateinit var containerCL: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var seeAllBtn: Button
    override lateinit var rewardActivityCardView: MaterialCardView
    override lateinit var loadingContainerSL: ShimmerLayout
    override lateinit var emptyStateTileUI: RewardEmptyStateTileUI<RewardActivitySectionViewData>
    override lateinit var rewardActivityRV: RecyclerView

    // Lazy, so the list is built on first use, after createView has set both views; reading it
    // before that would throw UninitializedPropertyAccessException.
    private val seeAllBtnGroup: List<View> by lazy {
        listOf(
            seeAllBtnDivider, seeAllBtn
        )
    }

    override lateinit var seeAllBtnDivider: View

    // createView must run first because it assigns containerCL, which the caller's init block then
    // receives as its receiver.
    init {
        createView(ui)
        init.invoke(containerCL)
    }

    // Trace for LOADING: card INVISIBLE, see-all group GONE, empty tile INVISIBLE, shimmer
    // VISIBLE, title INVISIBLE. For ERROR_STATE or EMPTY_STATE the card hides and the tile shows.
    // Any state other than LOADING or CONTENT also makes the tile visible.
    override fun render(
        viewData: RewardActivitySectionViewData,
        itemClickSubject: PublishSubject<Unit>
    ) {
        rewardActivityCardView.visibility = if (viewData.viewState == ViewState.CONTENT) View.VISIBLE else View.INVISIBLE
        // This first pass shows the group for CONTENT; the CONTENT branch below then hides it
        // again when hasMore is false.
        seeAllBtnGroup.forEach {
            it.visibility = if (viewData.viewState == ViewState.CONTENT) View.VISIBLE else View.GONE
        }
        emptyStateTileUI.emptyStateViewContainer.visibility =
            if (viewData.viewState in arrayOf(ViewState.LOADING, ViewState.CONTENT)) View.INVISIBLE else View.VISIBLE
        loadingContainerSL.visibility = if(viewData.viewState != ViewState.LOADING) View.INVISIBLE else View.VISIBLE

        // Hide title text while the section is loading
        titleTV.visibility =  if(viewData.viewState == ViewState.LOADING) View.INVISIBLE else View.VISIBLE

        // The animation follows the shimmer's visibility, so it does not keep running while the
        // placeholder is hidden.
        if (viewData.viewState == ViewState.LOADING) {
            loadingContainerSL.startShimmerAnimation()
        } else {
            loadingContainerSL.stopShimmerAnimation()
        }

        when (viewData.viewState) {
            ViewState.CONTENT -> {
                (rewardActivityRV.adapter as RewardsActivityAdapter).apply {
                    this.itemClickSubject = itemClickSubject
                    submitData(viewData.activities)
                }
                seeAllBtnGroup.forEach {
                    it.visibility = if (viewData.hasMore) View.VISIBLE else View.GONE
                }
            }
            ViewState.ERROR_STATE, ViewState.EMPTY_STATE -> emptyStateTileUI.setupViewState(viewData)
            else -> Unit
        }


    }

    // Children are added in this order: empty tile, content, then loading view. At equal
    // elevation, later siblings draw over earlier ones. applyConstraintSet runs last because it
    // refers to all of these views.
    override fun createView(ui: AnkoContext<out ViewGroup>): View = ui.constraintLayout {
        containerCL = this
        id = R.id.rewardOverviewActivityContainerCL

        createEmptyStateView()
        createContentView()

        createLoadingView()

        applyConstraintSet {
            titleTV.connect(
                TOPS of parentId,
                HORIZONTAL of parentId margin dip(16)
            )
            // The card starts 24dp below the title, keeps 16dp side margins and sits 20dp above
            // the parent bottom. It is the only child here tied to the bottom, so the container's
            // wrap_content height follows the card.
            rewardActivityCardView.connect(
                TOP to BOTTOM of titleTV margin dip(24),
                HORIZONTAL of parentId margin dip(16),
                BOTTOMS of parentId margin dip(20)
            )
            // The tile has no bottom constraint; its height comes from the fixed dimension set in
            // createEmptyStateView.
            emptyStateTileUI.emptyStateViewContainer.connect(
                HORIZONTAL of parentId margin dip(16),
                TOP to BOTTOM of titleTV margin dip(24)
            )
            // The placeholder starts at the parent top, over where the title is, which is why
            // render hides the title while loading.
            loadingContainerSL.connect(
                HORIZONTAL of parentId,
                TOPS of parentId
            )
        }

        layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent)
    }

    private fun _ConstraintLayout.createLoadingView() {
        // The shimmer starts as soon as it is built, so it runs before the first render; render
        // stops it for any state other than LOADING.
        loadingContainerSL = customView<ShimmerLayout> {
            id = R.id.loadingContainerFL
            visibility = View.VISIBLE
            setShimmerAnimationDuration(1000)
            setShimmerColor(ContextCompat.getColor(context, R.color.white_70a))
            imageView {
                id = R.id.loadingShimmerIV
                layoutParams = FrameLayout.LayoutParams(
                    this@createLoadingView.wrapContent, this@createLoadingView.wrapContent
                ).apply {
                    gravity = Gravity.START or Gravity.CENTER
                }
                setImageResource(R.drawable.bg_reward_section_shimmer)
            }
            startShimmerAnimation()
        }.lparams(width = matchConstraint, height = wrapContent) {
            validate()
        }
    }

    private fun _ConstraintLayout.createEmptyStateView() {
        // The delegate context builds the tile inside this ConstraintLayout. Its layout params are
        // then replaced with a width of matchConstraint, so the horizontal constraints set its
        // width. The local name shadows the field, which is why the field is assigned explicitly
        // afterward.
        val emptyStateTileUI = RewardEmptyStateTileUIImpl<RewardActivitySectionViewData>(AnkoContext.createDelegate(this))
        emptyStateTileUI.emptyStateViewContainer.layoutParams = ConstraintLayout.LayoutParams(
            matchConstraint,
            context.dimen(R.dimen.rewardEmptyStateCardHeight)
        )
        this@RewardActivitySectionUIImpl.emptyStateTileUI = emptyStateTileUI
    }

    private fun _ConstraintLayout.createContentView() {
        // theme = 0 applies no extra theme. The title starts invisible until the first render sets
        // its visibility.
        titleTV = ankoView(HeadlineBold::textViewFactory, theme = 0) {
            id = R.id.rewardOverviewActivitySectionTitleTV
            visibility = View.INVISIBLE
            setText(R.string.cashback_overview_activity_section_title)
        }.lparams(matchConstraint, wrapContent) {
            horizontalBias = 0f
            validate()
        }

        rewardActivityCardView = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            id = R.id.rewardOverviewActivityCardView
            visibility = View.INVISIBLE
            // Converts 8dp into pixels; for example, at density 2.0 the elevation is 16px.
            cardElevation = 8 * resources.displayMetrics.density
            verticalLayout {
                id = R.id.rewardOverviewActivityLL
                recyclerView {
                    id = R.id.rewardOverviewActivityRV
                    adapter = RewardsActivityAdapter()
                    layoutManager = LinearLayoutManager(context)
                    isFocusable = false
                    isFocusableInTouchMode = false
                    isNestedScrollingEnabled = false
                    addItemDecoration(
                        PaddedDividerItemDecoration(
                            ui.ctx,
                            R.drawable.divider_item_decoration_light,
                            skipLastItem = true
                        )
                    )

                }.apply { rewardActivityRV = this }.lparams(
                    width = matchParent,
                    height = wrapContent
                )
                // The layoutParams set inside the block are overwritten by the lparams call: 1dp
                // tall, full width, with 16dp horizontal margins. It starts GONE, like the button,
                // until a CONTENT render with hasMore shows it.
                seeAllBtnDivider = customView<DividerViewLight> {
                    id = View.generateViewId()
                    layoutParams = ViewGroup.MarginLayoutParams(matchParent, dip(1))
                    visibility = View.GONE
                }.lparams(width = matchParent, height = context.dip(1)) {
                    horizontalMargin = context.dip(16)
                }

                // Holds the text resource first, then the overlay that only the see-all button
                // uses.
                val seeAllBtnArgs = intArrayOf(
                    R.string.cashback_overview_section_see_all_button,
                    R.style.WidgetOverlay_Zip_Button_Text_RewardSeeAll
                )
                // Text resource first, then the base button text overlay, then the remaining overlays
                val buttonArgs = intArrayOf(
                    seeAllBtnArgs.first(),
                    R.style.WidgetOverlay_Zip_Button_Text,
                    *seeAllBtnArgs.takeLast(1).toIntArray()
                )
                // Trace: buttonArgs is [see-all text, base text overlay, see-all overlay]. The
                // first entry is a string resource, so the other two are wrapped in order: the
                // base overlay wraps the view's context, and the see-all overlay wraps that, so
                // where the two set the same attribute, the see-all overlay's value applies. Zero
                // entries are skipped. If the first entry is not a string, the fallback branch
                // treats every entry as a theme and sets no text.
                seeAllBtn = (buttonArgs.firstOrNull()
                    ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                    ?.let { stringRes ->
                        // The entries after the text resource are theme overlays for the button
                        val themedContext = buttonArgs.sliceArray(1..buttonArgs.lastIndex)
                            .filter { it != 0 }
                            .fold(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }
                        // Both branches add the button to the vertical layout by hand with
                        // AnkoInternals.addView, because it is built directly rather than through
                        // an Anko DSL call; lparams then sets full width.
                        AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                            text = context.getString(stringRes)
                            id = R.id.rewardOverviewActivitySeeAllBtn
                            textColorResource = R.color.zipActiveBlue
                            visibility = View.GONE
                            AnkoInternals.addView(this@verticalLayout, this)
                        }
                    }
                    ?: AnkoMaterialComponents.MATERIAL_BUTTON(
                        buttonArgs.filter { it != 0 }
                            .fold(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }
                    ).apply {
                        id = R.id.rewardOverviewActivitySeeAllBtn
                        textColorResource = R.color.zipActiveBlue
                        visibility = View.GONE
                        AnkoInternals.addView(this@verticalLayout, this)
                    }).lparams(width = matchParent, height = wrapContent)

            }.lparams(
                width = matchParent,
                height = wrapContent
            ) {
                gravity = Gravity.TOP
            }

        }.lparams(
            matchConstraint,
            wrapContent
        ) {
            // The card is constrained at both top and bottom with wrap_content height, so a bias
            // of 0 keeps it right under the title when there is spare space.
            verticalBias = 0f
            validate()
        }
    }
}
