/*
 * Builds a reward balance card and updates it from view data: a shimmer placeholder while loading,
 * and a content layout with a rolling balance amount, a progress bar toward a collection
 * threshold, and either an info line or a redeem row. The constructor builds the whole view tree
 * through createView, which fills every lateinit field, and then runs the caller's init lambda on
 * the card, so render can only be used after construction. Each render switches the two layers by
 * viewState and, for CONTENT, animates the amount and the progress bar. It also rebinds redeem
 * clicks to launchRedeemSubject. For an eligible user whose ready animation has not played, the
 * block handed to the progress animation shows a congratulation text, emits on the same subject,
 * then swaps in the redeem row.
 */
package co.syvelix.view.reward.overview.balance

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.emphasiseText
import co.syvelix.util.animateTo
import co.syvelix.util.onlyEnableTransitionType
import co.syvelix.util.throttleClicks
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.ZipTypeface
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.custom._MaterialCardView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.jakewharton.rxbinding3.view.detaches
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import com.uber.autodispose.autoDisposable

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import io.supercharge.shimmerlayout.ShimmerLayout

import kotlinx.coroutines.delay

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Holds direct references to every child it builds, so render can update views without lookups; ui
 * is the Anko context the card is created in.
 */
class RewardBalanceSectionUIImpl(
    val ui: AnkoContext<ViewGroup>,
    init: FrameLayout.() -> Unit = {}
) : RewardBalanceSectionUI {

    // Root card created in createView; the init lambda and the detach-based disposal of redeem
    // clicks both use it.
    override lateinit var containerFL: MaterialCardView
    override lateinit var loadingContainerSL: ShimmerLayout
    override lateinit var innerContainerCL: ConstraintLayout
    override lateinit var headlineTV: TextView
    override lateinit var titleTV: TickerView
    override lateinit var confettiIV: ImageView
    override lateinit var progressBar: ProgressBar
    override lateinit var minBalanceTV: TextView
    override lateinit var maxBalanceTV: TextView
    override lateinit var redeemInfoTV: TextView
    override lateinit var redeemContainerCL: ConstraintLayout
    override lateinit var redeemPendingAmountTV: TextView
    override lateinit var redeemGiftboxLottieView: LottieAnimationView
    override lateinit var redeemButton: MaterialButton

    // Current redeem click subscription; it starts as an already disposed Disposable so the first
    // dispose() in render does nothing.
    private var redeemButtonDisposable: Disposable = Disposables.disposed()

    // Order matters: containerFL is only assigned inside createView, so calling init before it
    // would throw UninitializedPropertyAccessException.
    init {
        createView(ui)
        init(containerFL)
    }

    override fun render(
        viewData: RewardBalanceSectionViewData,
        launchRedeemSubject: PublishSubject<Unit>
    ) {
        // INVISIBLE rather than GONE keeps the hidden layer measured, so the card keeps its
        // content height while the shimmer is shown over it.
        innerContainerCL.visibility = when (viewData.viewState) {
            ViewState.CONTENT -> View.VISIBLE
            else -> View.INVISIBLE
        }

        loadingContainerSL.visibility = when (viewData.viewState) {
            ViewState.LOADING -> View.VISIBLE
            else -> View.INVISIBLE
        }
        // createLoadingView starts the shimmer at creation, so the first non-loading render is
        // what stops it.
        if (viewData.viewState == ViewState.LOADING) {
            loadingContainerSL.startShimmerAnimation()
        } else {
            loadingContainerSL.stopShimmerAnimation()
        }

        // The redeem row is shown straight away only once the ready animation has played; an
        // eligible user who has not seen it gets the info text first, and the progress callback
        // swaps the row in.
        val isRedeemDisplayed = viewData.eligibleToRedeem && viewData.hasPlayedRedeemReadyAnimation

        when (viewData.viewState) {
            ViewState.CONTENT -> {
                setupBalanceAmountAnimation(viewData.titleStart, viewData.titleEnd)
                // The right-hand label under the bar shows the threshold text, the same value used
                // in the pending text and in the emphasis below.
                maxBalanceTV.text = viewData.minimumCollectionText

                redeemInfoTV.visibility = if (!isRedeemDisplayed) View.VISIBLE else View.GONE
                redeemContainerCL.visibility = if (isRedeemDisplayed) View.VISIBLE else View.GONE
                redeemPendingAmountTV.text = ZipApp.context.getString(
                    R.string.rewards_redeem_waiting,
                    viewData.minimumCollectionText
                )

                // dispose previous observer if present
                redeemButtonDisposable.dispose()

                // Clicks on both the button and the whole row feed one stream, and autoDisposable
                // ends the subscription on the card's first detach. Because render disposes and
                // recreates the stream on every CONTENT render, only one subscription is live at a
                // time.
                redeemButtonDisposable =
                    Observable.merge(
                        redeemButton.throttleClicks(),
                        redeemContainerCL.throttleClicks()
                    )
                        .autoDisposable(containerFL.detaches().take(1).ignoreElements())
                        .subscribe { launchRedeemSubject.onNext(Unit) }

                // emphasiseText styles the threshold text inside the subtitle with the named font;
                // if it throws for any reason, the plain subtitle is shown instead.
                try {
                    redeemInfoTV.emphasiseText(
                        viewData.subtitle,
                        viewData.minimumCollectionText,
                        "rubik_medium"
                    )
                } catch (e: Exception) {
                    redeemInfoTV.text = viewData.subtitle
                }

                // The bar's max is 1000, so the percentage is scaled by 10: a progressPercentage
                // of 42 becomes 420, which fills 42% of the bar.
                progressBar.animateTo(viewData.progressPercentage * 10) {
                    // The rest of the block runs only when the user is eligible and the ready
                    // animation has not played yet; in every other case it returns at once.
                    if (!viewData.eligibleToRedeem || viewData.hasPlayedRedeemReadyAnimation) return@animateTo

                    // Sequence: congratulation text, 450 ms pause, emit on launchRedeemSubject
                    // (the same signal a redeem click sends), another 500 ms, then the info line
                    // is replaced by the redeem row.
                    redeemInfoTV.textResource = R.string.dashboard_cashback_card_you_did_it
                    delay(450)

                    launchRedeemSubject.onNext(Unit)
                    delay(500)

                    redeemInfoTV.visibility = View.GONE
                    redeemContainerCL.visibility = View.VISIBLE
                }
            }
            else -> {
            }
        }
    }

    // The content layer is added before the loading layer, so inside the card (a FrameLayout) the
    // shimmer is drawn on top. Elevation is given in pixels: 8 × density, for example 16 px on a
    // density of 2.0.
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            id = R.id.rewardOverviewBalanceContainerCL
            containerFL = this
            cardElevation = 8 * context.resources.displayMetrics.density

            createContentView(this)
            createLoadingView(this)

            layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent)
        }
    }

    // Builds the shimmer placeholder. It starts GONE and only becomes visible when render sees
    // LOADING.
    private fun createLoadingView(cardView: _MaterialCardView) {
        with(cardView) {
            customView<ShimmerLayout> {
                id = R.id.loadingContainerFL
                visibility = View.GONE

                setShimmerAnimationDuration(1000)
                setShimmerColor(ContextCompat.getColor(context, R.color.white_70a))

                // The image is first added with wrap_content and start/centre gravity.
                val shimmerImageView = imageView {
                    id = R.id.loadingShimmerIV
                    scaleType = ImageView.ScaleType.FIT_XY
                    layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }
                    setImageResource(R.drawable.bg_reward_balance_section_shimmer)
                }

                shimmerImageView.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                startShimmerAnimation()

            }.also { loadingContainerSL = it }
        }
    }

    // Builds the content layer: headline, ticker amount with confetti, progress bar with end
    // labels, and below them either the info text or the redeem row.
    private fun createContentView(cardView: _MaterialCardView) {
        with(cardView) {
            constraintLayout {
                id = R.id.rewardOverviewBalanceSectionInnerContainerCL
                // Through onlyEnableTransitionType, the layout transition is set up for
                // LayoutTransition.CHANGING.
                layoutTransition = LayoutTransition().apply {
                    onlyEnableTransitionType(LayoutTransition.CHANGING)
                }

                ankoView(Body1::textViewFactory, theme = 0) {
                    id = R.id.rewardOverviewBalanceSectionHeadline
                    textColorResource = R.color.reward_subtitle
                    setText(R.string.cashback_overview_balance_section_heading)
                }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                    horizontalBias = 0f
                }.also { headlineTV = it }

                // The ticker is created directly and attached with AnkoInternals.addView. Its size
                // is given in pixels as 32 × scaledDensity, for example 96 px at a scaledDensity
                // of 3.0. It uses the number character list and a 1000 ms downward roll.
                TickerView(AnkoInternals.getContext(this)).apply {
                    id = R.id.rewardOverviewBalanceSectionTitleTV
                    textSize = 32 * context.resources.displayMetrics.scaledDensity
                    setTextColor(ContextCompat.getColor(context, R.color.zipNavy))
                    typeface = ZipTypeface.rubikBold
                    animationDuration = 1000 // millis
                    setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN)
                    setCharacterLists(TickerUtils.provideNumberList())

                }.also { AnkoInternals.addView(this, it) }.lparams(
                    width = matchConstraint,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                ) {
                    horizontalBias = 0f
                }.also { titleTV = it }

                imageView {
                    id = R.id.rewardOverviewBalanceSectionConfettiTV
                    setImageResource(R.drawable.ic_tiny_confetti)
                }.lparams(width = dip(32), height = dip(40)) {
                }.also { confettiIV = it }

                // A max of 1000 pairs with the ×10 scaling in render. The drawable lookup uses !!,
                // so a missing resource throws during construction.
                horizontalProgressBar {
                    id = R.id.rewardOverviewBalanceSectionProgressBar
                    max = 1000
                    progress = 0
                    progressDrawable =
                        AppCompatResources.getDrawable(context, R.drawable.progress_bar_reward_balance_card)!!

                }.lparams(width = matchConstraint, height = dip(16)) {
                }.also { progressBar = it }

                // The left label is fixed at "0", while the right label is filled by render.
                ankoView(Body1::textViewFactory, theme = 0) {
                    id = R.id.rewardOverviewBalanceSectionMinBalance
                    textColorResource = R.color.reward_subtitle
                    text = "0"

                }.also { minBalanceTV = it }

                ankoView(Body1::textViewFactory, theme = 0) {
                    id = R.id.rewardOverviewBalanceSectionMaxBalance
                    textColorResource = R.color.reward_subtitle

                }.also { maxBalanceTV = it }

                ankoView(Body1::textViewFactory, theme = 0) {
                    id = R.id.rewardOverviewBalanceSectionRedeemInfoTV
                    textColorResource = R.color.zipText1_700

                }.also { redeemInfoTV = it }

                createRedeemContainerView(container = this)

                // Vertical chain: headline, title, progress bar, then the two labels. The info
                // text and the redeem row are both placed below the right label and pinned to the
                // parent bottom (24 dp and 16 dp). They share one slot, and render keeps only one
                // of them visible.
                applyConstraintSet {
                    headlineTV.connect(
                        TOPS of parentId with dip(24),
                        STARTS of parentId with dip(16)
                    )

                    titleTV.connect(
                        TOP to BOTTOM of headlineTV with dip(4),
                        STARTS of parentId with dip(16),
                        END to START of confettiIV with dip(8)
                    )

                    // The confetti is centred vertically on the title at the right edge, and the
                    // title's end stops 8 dp before it.
                    confettiIV.connect(
                        VERTICAL of titleTV,
                        ENDS of parentId with dip(16)
                    )

                    progressBar.connect(
                        TOP to BOTTOM of titleTV with dip(16),
                        HORIZONTAL of parentId with dip(16)
                    )

                    minBalanceTV.connect(
                        TOP to BOTTOM of progressBar with dip(8),
                        STARTS of progressBar
                    )

                    maxBalanceTV.connect(
                        TOP to BOTTOM of progressBar with dip(8),
                        ENDS of progressBar
                    )

                    redeemInfoTV.connect(
                        TOP to BOTTOM of maxBalanceTV with dip(16),
                        HORIZONTAL of parentId with dip(16),
                        BOTTOMS of parentId with dip(24)
                    )

                    redeemContainerCL.connect(
                        TOP to BOTTOM of maxBalanceTV with dip(16),
                        HORIZONTAL of parentId with dip(16),
                        BOTTOMS of parentId with dip(16)
                    )
                }

            }.also { innerContainerCL = it }
        }
    }

    // Builds the 64 dp redeem row: a clickable ripple background, a looping gift animation, a
    // pending amount text and the redeem button. It starts GONE until render or the progress
    // callback shows it.
    private fun createRedeemContainerView(container: _ConstraintLayout) = with(container) {
        constraintLayout {
            id = R.id.rewardOverviewBalanceSectionRedeemReadyContainer
            backgroundResource = R.drawable.bg_reward_rectangle_with_ripple
            isClickable = true
            visibility = View.GONE

            customView<LottieAnimationView> {
                id = R.id.rewardBalanceGiftIV
                setAnimation(R.raw.lottie_giftbox_small)
                repeatCount = ValueAnimator.INFINITE
                playAnimation()
            }.lparams(width = dip(36), height = dip(36)) {
                // A vertical bias of 0.3 places the gift above centre between its top and bottom
                // constraints.
                verticalBias = 0.3f
            }.also { redeemGiftboxLottieView = it }

            ankoView(Body1::textViewFactory, theme = 0) {
                id = R.id.rewardBalancePendingAmountTV
                textColorResource = R.color.zipText1_700
                // The pending text spans the width between the gift and the button, stays on one
                // line and ends in an ellipsis when too long.
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                horizontalBias = 0f
            }.also { redeemPendingAmountTV = it }

            // the first argument is the button text when it is a string resource, the others are theme overlays
            val buttonArgs = intArrayOf(
                R.string.rewards_balance_section_redeem_button_text,
                R.style.WidgetOverlay_Zip_Button_Text_Small,
                R.style.WidgetOverlay_Zip_Button_Text_Small_RewardBalanceRedeem
            )
            // The first entry is used as button text only if its resource type name is "string";
            // here it is, so the themes are entries 1 and 2. Otherwise every entry is treated as a
            // theme. An id that is not a resource would make getResourceTypeName throw.
            val buttonTextRes = buttonArgs.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
            val buttonThemes =
                if (buttonTextRes != null) buttonArgs.sliceArray(1..buttonArgs.lastIndex) else buttonArgs
            // Zero ids are skipped, and each overlay wraps the previous context, so the later
            // overlay sits outermost and wins where both set the same attribute.
            val buttonContext: Context = buttonThemes.filter { it != 0 }
                .fold(AnkoInternals.getContext(this)) { themedContext: Context, theme ->
                    ContextThemeWrapper(themedContext, theme)
                }
            AnkoMaterialComponents.MATERIAL_BUTTON(buttonContext).apply {
                if (buttonTextRes != null) {
                    text = context.getString(buttonTextRes)
                }
                id = R.id.rewardBalanceSectionRedeemButton
                textColorResource = R.color.zipNavy
            }.also {
                AnkoInternals.addView(this, it)
                redeemButton = it
            }

            applyConstraintSet {
                // Every child, including the button, is first centred vertically in the row; the
                // horizontal constraints follow.
                for (child in children) {
                    child.connect(VERTICAL of parentId)
                }

                redeemGiftboxLottieView.connect(
                    STARTS of parentId with dip(16)
                )

                redeemPendingAmountTV.connect(
                    START to END of redeemGiftboxLottieView with dip(8),
                    END to START of redeemButton with dip(8)
                )

                redeemButton.connect(
                    ENDS of parentId with dip(16)
                )
            }

        }.lparams(width = matchConstraint, height = dip(64)) {
        }.also { redeemContainerCL = it }
    }

    // The start value is set without animation, then the interpolator is set before the animated
    // change to the end value. For example, a title of "10.00" rolls to "25.00" on every CONTENT
    // render, even when the data has not changed.
    private fun setupBalanceAmountAnimation(titleStart: String, titleEnd: String) {
        titleTV.apply {
            setText(titleStart, false)
            animationInterpolator = AccelerateDecelerateInterpolator()
            setText(titleEnd, true)
        }
    }
}
