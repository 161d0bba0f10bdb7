/*
 * Builds a reward balance card in code with Anko: a MaterialCardView that wraps a ConstraintLayout
 * holding a looping Lottie gift animation, a title, a progress bar, a subtitle and a shimmer
 * placeholder. The constructor runs createView first, so every lateinit view field is set before
 * the caller's init lambda runs on the container. setupViewState then switches between the shimmer
 * and the text column by viewState. It hands the text, typeface, margin and progress changes to
 * setupContent for content, and to setupErrorState for the empty and error states.
 */
package co.syvelix.view.reward.dashboard

import android.animation.LayoutTransition
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat

import co.syvelix.R
import co.syvelix.util.animateTo
import co.syvelix.util.onlyEnableTransitionType
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Title5Bold
import co.syvelix.view.common.theme.ZipTypeface
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.supercharge.shimmerlayout.ShimmerLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

class RewardBalanceCardViewUIImpl(
    val ui: AnkoContext<ViewGroup>,
    init: MaterialCardView.() -> Unit = {}
) : RewardBalanceCardViewUI {

    // All of these are assigned inside createView; reading one before the constructor has run
    // createView throws UninitializedPropertyAccessException.
    override lateinit var container: MaterialCardView
    override lateinit var cardCL: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var copyTV: TextView
    override lateinit var balanceProgressBar: ProgressBar
    override lateinit var backgroundEndIV: ImageView
    override lateinit var lottieAnimView: LottieAnimationView
    override lateinit var loadingContainerSL: ShimmerLayout

    // Lazy, so the array is first built in setupViewState, after createView has set the three
    // views; lottieAnimView is left out, so the gift animation stays visible while loading.
    private val contentViews by lazy {
        arrayOf(
            titleTV, copyTV, balanceProgressBar
        )
    }
    // Order matters: init(container) needs the container that createView assigns.
    init {
        createView(ui)
        init(container)
    }
    // Two layouts share the same views. Started shows the progress bar, a 20sp bold title and an
    // 8dp gap above the subtitle. Not started hides the bar, uses string resources, a 17sp medium
    // title and a 4dp gap.
    private fun setupContent(viewData: DashboardRewardBalanceCardViewData) {
        if (viewData.hasStarted) {
            with(balanceProgressBar) {
                visibility = View.VISIBLE
                // The bar's max is 1000, so the value is scaled by 10; a progressPercentage of 45
                // becomes 450, which fills 45% of the bar.
                animateTo(viewData.progressPercentage * 10)
            }

            with(titleTV) {
                text = viewData.title
                textSize = 20f
                typeface = ZipTypeface.rubikBold
                // The size and typeface changes alter the measured text, so a redraw and a new
                // layout pass are requested.
                invalidate()
                requestLayout()
            }

            with(copyTV) {
                text = viewData.subtitle
                // Each branch sets the margin again because the view is reused; without it, the
                // gap from the previous state would stay.
                updateLayoutParams<ConstraintLayout.LayoutParams> {
                    topMargin = ui.ctx.dip(8)
                }
            }
        } else {
            with(balanceProgressBar) {
                visibility = View.GONE
            }

            with(titleTV) {
                textResource = R.string.dashboard_cashback_card_not_started_title
                textSize = 17f
                typeface = ZipTypeface.rubikMedium
                invalidate()
                requestLayout()
            }

            with(copyTV) {
                textResource = R.string.dashboard_cashback_card_not_started_subtitle
                updateLayoutParams<ConstraintLayout.LayoutParams> {
                    topMargin = ui.ctx.dip(4)
                }
            }
        }
    }

    // Same look as the not-started layout, but with the error strings; setupViewState uses it for
    // both EMPTY_STATE and ERROR_STATE.
    private fun setupErrorState() {
        with(balanceProgressBar) {
            visibility = View.GONE
        }

        with(titleTV) {
            textResource = R.string.dashboard_cashback_card_error_title
            textSize = 17f
            typeface = ZipTypeface.rubikMedium
            invalidate()
            requestLayout()
        }

        with(copyTV) {
            textResource = R.string.dashboard_cashback_card_error_subtitle
            updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = ui.ctx.dip(4)
            }
        }
    }

    override fun setupViewState(viewData: DashboardRewardBalanceCardViewData) {
        // The shimmer is made INVISIBLE rather than GONE, while the content views become GONE
        // during loading, so the packed chain collapses under the placeholder.
        loadingContainerSL.visibility = if(viewData.viewState == ViewState.LOADING) View.VISIBLE else View.INVISIBLE
        contentViews.forEach {
            it.visibility = if(viewData.viewState != ViewState.LOADING) View.VISIBLE else View.GONE
        }

        // The shimmer only animates while loading and is stopped for every other state.
        when (viewData.viewState != ViewState.LOADING) {
            true -> loadingContainerSL.stopShimmerAnimation()
            false -> loadingContainerSL.startShimmerAnimation()
        }
        // The card can't be tapped while loading.
        container.isClickable = viewData.viewState != ViewState.LOADING
        // Any other state, LOADING included, leaves the text and the bar as they were.
        when (viewData.viewState) {
            ViewState.CONTENT -> setupContent(viewData)
            ViewState.EMPTY_STATE -> setupErrorState()
            ViewState.ERROR_STATE -> setupErrorState()
            else -> { }
        }
    }



    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // theme = 0 applies no extra theme wrapper, so the parent context's theme is used.
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            container = this
            id = R.id.rewardBalanceCardContainer
            isClickable = true

            constraintLayout {
                cardCL = this
                id = R.id.rewardBalanceCardCl
                backgroundResource = R.drawable.bg_reward_tile

                // Only APPEARING transitions are enabled, so views fade in when shown, and hiding
                // them or changing their layout is not animated.
                layoutTransition = LayoutTransition().apply {
                    onlyEnableTransitionType(LayoutTransition.APPEARING)
                }

                // Both views must exist before applyConstraintSet, which refers to lottieAnimView
                // and loadingContainerSL.
                createContentView()
                createLoadingView()
                applyConstraintSet {
                    // LottieAnimationView is an ImageView and ShimmerLayout is a ViewGroup, so
                    // this leaves titleTV, balanceProgressBar and copyTV, in the order they were
                    // added.
                    val nonViewImage = children.filter { it !is ImageView && it !is ViewGroup }.toList().toTypedArray()
                    // anchor the non-image views along the vertical axis as a packed chain
                    chain(nonViewImage.map { it.id }.toIntArray(), TOP of parentId, BOTTOM of parentId, CHAIN_PACKED, null)
                    // each of them gets a start and an end constraint
                    nonViewImage.forEach { child ->
                        child.connect(
                            // start-to-parent
                            STARTS of parentId margin child.dip(16),
                            // end-to-start of lottieAnimView
                            END to START of lottieAnimView margin child.dip(36)
                        )
                    }
                    // These margins space the bar from the title above it and the subtitle below
                    // it inside the packed chain.
                    balanceProgressBar.setMargin(TOP, dip(10))
                    balanceProgressBar.setMargin(BOTTOM, dip(7))
                    // The view is tied to the parent's top and bottom, and its lparams
                    // verticalBias of 0.3 moves it toward the top; it sits 20dp from the end.
                    lottieAnimView.connect(
                        VERTICAL of parentId,
                        ENDS of parentId margin dip(20)
                    )
                    // The placeholder covers the same box as the text column, from 16dp at the
                    // start to 36dp before the gift.
                    loadingContainerSL.connect(
                        STARTS of parentId margin dip(16),
                        END to START of lottieAnimView margin dip(36),
                        VERTICAL of parentId
                        )
                }
            }.lparams(matchParent, matchParent)
        }
    }

    // The shimmer starts out VISIBLE, so it shows until the first setupViewState call hides it.
    private fun _ConstraintLayout.createLoadingView() {
        loadingContainerSL = customView<ShimmerLayout> {
            id = R.id.loadingContainerFL
            visibility = View.VISIBLE
            // Each shimmer sweep lasts 1000 ms.
            setShimmerAnimationDuration(1000)
            setShimmerColor(ContextCompat.getColor(context, R.color.white_70a))
            imageView {
                id =R.id.loadingShimmerIV
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    // The placeholder image is pinned to the start and centred vertically within
                    // the frame.
                    gravity = GravityCompat.START or Gravity.CENTER_VERTICAL
                }
                setImageResource(R.drawable.bg_reward_balance_tile_shimmer)
            }
        }.lparams(matchConstraint, matchConstraint)
    }

    private fun _ConstraintLayout.createContentView() {
        // The animation starts at creation and loops forever, whatever the view state.
        lottieAnimView = customView<LottieAnimationView> {
            id = R.id.rewardBalanceGiftIV
            setAnimation(R.raw.lottie_giftbox_small)
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }.lparams(dip(50), dip(50)) {
            verticalBias = 0.3f
        }

        titleTV = ankoView({ Title5Bold.textViewFactory(it) }, theme = 0) {
            id = R.id.rewardBalanceCardTitleTV
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Placeholder text stays until setupContent or setupErrorState sets the real title.
            text = "_________"
        }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

        balanceProgressBar = horizontalProgressBar {
            id = R.id.rewardBalanceCardProgressBar
            // A max of 1000 gives tenth-of-a-percent steps for animateTo.
            max = 1000
            progress = 0
            // The !! throws if the drawable can't be loaded.
            progressDrawable = AppCompatResources.getDrawable(context, R.drawable.progress_bar_reward_balance_card)!!
        }.lparams(matchConstraint, dip(8))

        copyTV = ankoView({ Body2.textViewFactory(it) }, theme = 0) {
            id = R.id.rewardBalanceCardCopyTV
            textColorResource = R.color.card_view_disclaimer
            // Auto-sizing runs from 13sp to 18sp in 1px steps; sp() returns pixels, so the unit is
            // COMPLEX_UNIT_PX.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this, sp(13), sp(18), 1, TypedValue.COMPLEX_UNIT_PX
            )

            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            text = "_____________________"
        }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
