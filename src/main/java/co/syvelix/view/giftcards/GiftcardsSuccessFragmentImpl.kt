/*
 * Builds the gift card success screen in code with the Anko DSL and switches it between content,
 * loading and error states. createView nests a scroll view around a constraint layout holding a
 * title, a subtitle, a card with a shimmer-wrapped image, an animation group and a done button.
 * Beside the scroll view it places an empty-state view that covers the same area. Every view field
 * is lateinit and is assigned only inside createView, so toggleGiftcardButton and setupViewState
 * must be called after it. setupViewState picks a plain subtitle or gifting text through
 * setupGiftingUI, while toggleGiftcardButton flips the views that share the group's top slot.
 */
package co.syvelix.view.giftcards

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.util.setEndPadding
import co.syvelix.util.setStartPadding
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.giftcards.data.GiftingInfo

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.supercharge.shimmerlayout.ShimmerLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.support.v4.nestedScrollView

class GiftcardsSuccessFragmentImpl : GiftcardsSuccessFragmentUi {
    /**
     * Reading any of these lateinit fields before createView has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var giftcardBackgroundIV: ImageView
    override lateinit var giftcardBackgroundSL: ShimmerLayout
    private lateinit var giftcardCardView: MaterialCardView
    private lateinit var titleTv: TextView
    override lateinit var subtitleTv: TextView
    override lateinit var doneButton: MaterialButton
    override lateinit var viewGiftcardButton: MaterialButton
    override lateinit var viewGiftcardAnimation: LottieAnimationView
    override lateinit var loadingIndicator: View
    override lateinit var bodyTv: TextView
    override lateinit var timeoutPrompt: TextView
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var giftcardScrollView: NestedScrollView

    /**
     * The views are assigned to the fields as a side effect of building the tree, and the outer
     * constraint layout is returned as the fragment's root.
     */
    override fun createView(ui: AnkoContext<GiftcardsSuccessFragment>): View = with(ui) {
        constraintLayout {
            id = R.id.giftcardScreenConstraintLayout

            setBackgroundColorAttr(android.R.attr.colorBackground)

            giftcardScrollView = nestedScrollView {
                id = R.id.giftcardSuccessScreenScrollView
                // Stretches the inner layout to at least the viewport height, so the bottom-biased
                // done button can sit near the screen bottom when the content is short.
                isFillViewport = true

                constraintLayout {
                    id = R.id.giftcardSuccessFragment

                    setBackgroundColorAttr(R.attr.colorSurface)

                    titleTv = ankoView(Title2Bold::textViewFactory, theme = 0) {
                        id = R.id.giftcardSuccessTitleTV
                        setText(R.string.giftcard_success_title)

                    }.lparams(width = wrapContent)

                    giftcardCardView = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                        id = R.id.giftcardMaterialCard
                        cardElevation = 10f
                        foregroundGravity = Gravity.CENTER

                        giftcardBackgroundSL = customView<ShimmerLayout> {
                            setShimmerAnimationDuration(1300)
                            setShimmerAngle(0)
                            setShimmerColor(resources.getColor(R.color.white))

                            giftcardBackgroundIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                                id = R.id.giftcardImageView
                                elevation = 10f
                                id = R.id.backgroundIV
                                scaleType = ImageView.ScaleType.CENTER_CROP
                            }.apply {
                                // Both the card and the ShimmerLayout are FrameLayouts, so
                                // FrameLayout params with match_parent make the image fill the
                                // whole 289×179 dp card.
                                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                            }
                        }.apply {
                            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                        }
                    }.lparams(
                        width = dip(289),
                        height = dip(179)
                    )

                    // A width of matchConstraint lets the text wrap between the 32 dp side margins
                    // set below, while Gravity.CENTER centres each line.
                    subtitleTv = ankoView(HeadlineRegular::textViewFactory, theme = 0) {
                        id = R.id.giftcardSuccessSubTitleTV
                        textSize = 15f
                        gravity = Gravity.CENTER
                    }.lparams(width = matchConstraint)

                    doneButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                        setText(R.string.giftcard_success_done_label)
                        id = R.id.giftcardSuccessDoneBtn
                        // INVISIBLE rather than GONE keeps the button's space reserved, so the
                        // layout does not shift when CONTENT later makes it visible.
                        visibility = View.INVISIBLE
                    }

                    // The group must exist before applyConstraintSet runs, because the chain below
                    // refers to it and to its id.
                    val animationGroupView = createGiftcardSuccessAnimationGroupView()

                    // Builds a vertical chain: title 120 dp below the top, subtitle 10 dp under
                    // the title, card 32 dp under the subtitle, group 16 dp under the card, then
                    // the done button.
                    applyConstraintSet {
                        titleTv.connect(TOPS of parentId with dip(120), HORIZONTAL of parentId)

                        subtitleTv.connect(TOP to BOTTOM of titleTv with dip(10), HORIZONTAL of parentId with dip(32))

                        giftcardCardView.connect(TOP to BOTTOM of subtitleTv with dip(32), HORIZONTAL of parentId)

                        animationGroupView.connect(TOP to BOTTOM of giftcardCardView with dip(16), HORIZONTAL of parentId)

                        doneButton.connect(
                            HORIZONTAL of parentId,
                            BOTTOMS of parentId with dip(52),
                            TOP to BOTTOM of animationGroupView with dip(24)
                        )
                        // With a bias of 1 the button hugs the parent bottom, 52 dp up, whenever
                        // there is spare height. When the content above is tall, its top
                        // constraint keeps it at least 24 dp below the group, and the scroll view
                        // then scrolls.
                        setVerticalBias(doneButton.id, 1f)
                    }
                }

            }.lparams(width = matchParent, height = matchParent)

            // createDelegate(this) adds the empty-state view to this outer layout. The 0×0
            // matchConstraint size makes it take its size from the constraints below.
            emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
                emptyStateViewContainer.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
            }

            // Both children are pinned to every parent edge and overlap completely, so only their
            // visibility decides which one the user sees.
            applyConstraintSet {
                giftcardScrollView.connect(ALL of parentId)

                emptyStateViewUI.emptyStateViewContainer.connect(ALL of parentId)
            }

            layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
        }
    }

    // Loading indicator, gift card button and timeout prompt share the same slot at the top of the group
    private fun _ConstraintLayout.createGiftcardSuccessAnimationGroupView(): ConstraintLayout {
        return constraintLayout {
            // The loading indicator, card button and timeout prompt all use this single top
            // margin, so they overlap at exactly the same height.
            val groupTopMargin = dip(24)
            id = R.id.giftcardSuccessAnimationGroupView

            bodyTv = ankoView(Body1::textViewFactory, theme = 0) {
                id = R.id.giftcardSuccessBodyTextTV
                textColorResource = R.color.zipLightGrey
                gravity = Gravity.CENTER
            }.lparams(
                width = matchConstraint,
                height = wrapContent
            )

            loadingIndicator = customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                // A repeat count of -1 is Lottie's infinite value, so the indicator loops from the
                // moment it is created until it is hidden.
                repeatCount = -1
                playAnimation()

            }.lparams(width = dip(51), height = dip(51))

            viewGiftcardAnimation = customView<LottieAnimationView> {
                id = R.id.viewGiftcardButtonAnimation
                setAnimation(R.raw.view_giftcard_cta_animation)
            }

            viewGiftcardButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled_Primary) {
                id = R.id.viewGiftcardButton
                setText(R.string.giftcard_view_card_button_text)
                visibility = View.INVISIBLE
                isClickable = true
                setBackgroundColor(resources.getColor(R.color.zipActiveBlue))
            }.lparams(width = dip(167), height = dip(51))

            timeoutPrompt = ankoView(Headline::textViewFactory, theme = 0) {
                id = R.id.giftcardTimeoutPrompt
                setText(R.string.giftcard_timeout_prompt_text)
                textSize = 15f
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                visibility = View.INVISIBLE
            }.lparams(width = matchConstraint, height = wrapContent)

            applyConstraintSet {
                loadingIndicator.connect(TOPS of parentId with groupTopMargin, HORIZONTAL of parentId)

                // Centring the animation on the button in both axes makes it play around the
                // button instead of taking its own place in the group.
                viewGiftcardAnimation.connect(VERTICAL of viewGiftcardButton, HORIZONTAL of parentId)

                viewGiftcardButton.connect(TOPS of parentId with groupTopMargin, HORIZONTAL of parentId)

                timeoutPrompt.connect(TOPS of parentId with groupTopMargin, HORIZONTAL of parentId with dip(32))

                // The body hangs 36 dp under the timeout prompt. While the prompt is INVISIBLE it
                // still takes up height. Once setupGiftingUI makes it GONE, ConstraintLayout
                // collapses it, and the body moves up towards the group's top.
                bodyTv.connect(TOP to BOTTOM of timeoutPrompt with dip(36), HORIZONTAL of parentId with dip(39))
            }

        }.lparams(width = matchConstraint)

    }

    /**
     * The three flags are independent, so a caller can show several overlapping views at once. The
     * card button and its animation always share one flag.
     */
    override fun toggleGiftcardButton(
        isGiftcardButtonVisible: Boolean,
        isLoadingIndicatorVisible: Boolean,
        isTimeoutPromptVisible: Boolean
    ) {
        // Hidden views become INVISIBLE rather than GONE, which keeps the group's height steady
        // and stops the text and button below from jumping.
        loadingIndicator.visibility = if(isLoadingIndicatorVisible) View.VISIBLE else View.INVISIBLE
        viewGiftcardAnimation.visibility = if(isGiftcardButtonVisible) View.VISIBLE else View.INVISIBLE
        viewGiftcardButton.visibility = if(isGiftcardButtonVisible) View.VISIBLE else View.INVISIBLE
        timeoutPrompt.visibility = if(isTimeoutPromptVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Each call fully sets the visibility of the scroll view and the empty-state container for the
     * chosen state. Text is only written in CONTENT and ERROR_STATE.
     */
    override fun setupViewState(
        viewState: ViewState,
        giftcardName: String?,
        giftingInfo: GiftingInfo,
        giftcardLinkStatus: LinkStatus
    ) {
        when(viewState){
            ViewState.CONTENT -> {
                giftcardScrollView.visibility = View.VISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
                // Makes the card image clickable only after content arrives.
                giftcardBackgroundIV.isClickable = true

                // With a null name, no subtitle is set, but the done button below is still shown.
                giftcardName?.let { name ->
                    giftingInfo.takeIf { it.notEmpty }?.run {
                        setupGiftingUI(giftcardLinkStatus, name, recipientInfo, deliveryDate)
                    } ?: let {
                        subtitleTv.text = ZipApp.context.getString(R.string.giftcard_success_subtitle, name)
                    }
                }

                doneButton.visibility = View.VISIBLE
            }
            // Loading leaves the subtitle, body and done button exactly as the previous state left
            // them.
            ViewState.LOADING -> {
                giftcardScrollView.visibility = View.VISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }
            ViewState.ERROR_STATE -> {
                // INVISIBLE keeps the scroll view's layout in place while the overlapping
                // empty-state view is shown on top of it.
                giftcardScrollView.visibility = View.INVISIBLE

                // The error texts, image and padding are rewritten on every call, so repeating
                // this state gives the same result.
                emptyStateViewUI.apply {
                    imageIV.setImageResource(R.drawable.ic_unsuccessful_cloud)
                    titleTV.setText(R.string.giftcard_error_title)
                    contentTV.apply {
                        setStartPadding(dip(20))
                        setEndPadding(dip(20))
                        topPadding = dip(8)
                    }.setText(R.string.giftcard_error_subtitle)
                    actionButton.setText(R.string.close)
                    actionButton.visibility = View.VISIBLE
                    emptyStateViewContainer.visibility = View.VISIBLE
                }
            }
            else -> { }
        }
    }

    /**
     * Gifting replaces the card button flow, so the button, its animation and the timeout prompt
     * are removed with GONE and the body text is shown.
     */
    private fun setupGiftingUI(
        giftcardLinkStatus: LinkStatus,
        cardName: String,
        recipientInfo: String?,
        deliveryDate: String?
    ) {
        bodyTv.visibility = View.VISIBLE
        viewGiftcardAnimation.visibility = View.GONE
        viewGiftcardButton.visibility = View.GONE
        timeoutPrompt.visibility = View.GONE

        // The subtitle changes only for SUCCESS. A non-null delivery date picks the scheduled
        // string, filled with the date and recipient. Without a date, the card name and recipient
        // are used. Any other status keeps the subtitle's earlier text.
        if(giftcardLinkStatus == LinkStatus.SUCCESS) {
            subtitleTv.text = deliveryDate?.run {
                ZipApp.context.getString(
                    R.string.giftcard_gifting_scheduling_success_subtitle,
                    this,
                    recipientInfo
                )
            } ?: let {
                ZipApp.context.getString(
                    R.string.giftcard_gifting_success_subtitle,
                    cardName,
                    recipientInfo
                )
            }
        }

        // Body text comes from status and date together: SUCCESS or TIMEOUT, each in a scheduled
        // or immediate form. Any other status sets null, which TextView shows as empty.
        bodyTv.text = when (giftcardLinkStatus) {
            LinkStatus.SUCCESS -> {
                deliveryDate?.run {
                    ZipApp.context.getString(R.string.giftcard_gifting_scheduling_success_body_text)
                } ?: let {
                    ZipApp.context.getString(R.string.giftcard_gifting_success_body_text)
                }
            }
            LinkStatus.TIMEOUT -> {
                deliveryDate?.run {
                    ZipApp.context.getString(R.string.giftcard_gifting_scheduling_timeout_body_text)
                } ?: let {
                    ZipApp.context.getString(R.string.giftcard_gifting_timeout_body_text)
                }
            }
            else -> null
        }

        // The cast holds because the card was added to a ConstraintLayout in createView.
        val params = giftcardCardView.layoutParams as ConstraintLayout.LayoutParams
        params.bottomMargin = ZipApp.context.dip(32)
        // Assigning the params back makes the view request a new layout pass, which changing the
        // margin on the object alone would not do.
        giftcardCardView.layoutParams = params

    }
}
