/*
 * Builds the programmatic layout for the screen shown before the tap-and-zip card is activated,
 * then fills it with either fixed copy or server-supplied content. createContent adds three blocks
 * in order: a promotional tile card, a benefits list on a shared tile background, and a
 * single-use-card button. Each block anchors to the one before it through a cloned _ConstraintSet,
 * so the order of calls matters. After the views exist, setupTileState shows one of the two
 * overlapping tile buttons and sets the tile's texts and background image through Picasso.
 */
package co.syvelix.view.tapandzip.intitial

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.tapandzip.TapAndZipBeforeActivationContentModel
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * The lateinit fields are assigned as the views are built, so reading one before its builder has
 * run throws UninitializedPropertyAccessException.
 */
class TapAndZipInitialUiImpl : TapAndZipInitialUi, ZipLogger {

    override lateinit var benefitsListRv: RecyclerView
    override lateinit var createCardButton: MaterialButton
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var bodyTv: TextView
    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var signUpButton: MaterialButton
    override lateinit var singleUseCardButton: MaterialButton
    override lateinit var smallTitleTv: TextView
    override lateinit var tapAndZipCardBackgroundIv: ImageView
    override lateinit var tapAndZipStartCard: MaterialCardView
    override lateinit var tapAndZipTitleTv: TextView
    override lateinit var container: ConstraintLayout
    override lateinit var innerContainer: ConstraintLayout
    override lateinit var scrollView: NestedScrollView
    override lateinit var benefitsSectionFrame: FrameLayout
    override lateinit var statusBarInset: View
    override lateinit var createCardGroup: Group
    override lateinit var needHelpTextButton: MaterialButton
    override lateinit var tileTitleTv: TextView

    /**
     * This is the fallback tile image, used when there is no remote URL, when the remote load
     * fails, and in the zip-money-only state.
     */
    private val defaultBackgroundImageRes =
        R.drawable.tap_and_zip_tile_background

    override fun createView(ui: AnkoContext<TapAndZipInitialFragment>): View {
        return createBaseUi(ui)
    }

    /**
     * The order matters: the benefits title anchors to tapAndZipStartCard, and the single-use
     * button anchors to benefitsSectionFrame, so each builder needs the views made by the one
     * before it.
     */
    override fun _ConstraintLayout.createContent() {
        createTile()
        createBenefitsSection()
        createCardItemsView()
    }

    /**
     * The card is placed 16dp below tapAndZipTitleTv, so that field must already be assigned
     * before this runs.
     */
    private fun _ConstraintLayout.createTile() {
        tapAndZipStartCard = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) {
            id = R.id.tapAndZipGetStartedCard
            // Radius and elevation are in dp and are converted to pixels with the display density.
            // For example, at density 2.0 the radius is 24px and the elevation is 16px.
            radius = 12 * context.resources.displayMetrics.density
            clipToOutline = true
            clipChildren = true
            elevation = 8 * context.resources.displayMetrics.density

            tapAndZipCardBackgroundIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                id = R.id.tapAndZipStartCardbackground
                // On small screens the background image is hidden, so the card shows only its
                // texts and buttons.
                visibility = if (!context.isSmallScreenSize()) View.VISIBLE else View.GONE
                setImageResource(defaultBackgroundImageRes)
            }.apply {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }

            ankoView({ _ConstraintLayout(it) }, 0) {
                id = R.id.tapAndZipGetStartedCardInnerContainer

                smallTitleTv = ankoView({ Body2Medium.textViewFactory(it) }, 0) {
                    id = R.id.tapAndZipTileCaptionTitleTv
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.zipTeal))
                    text = context.getString(R.string.tap_and_zip_tile_caption_title)
                }.lparams(matchConstraint, wrapContent)

                tileTitleTv = ankoView({ Title3Bold.textViewFactory(it) }, 0) {
                    id = R.id.tapAndZipTileTitleTv
                    setText(R.string.tap_and_zip_tile_title)
                }.lparams(matchConstraint, wrapContent)

                bodyTv = ankoView({ Body1.textViewFactory(it) }, 0) {
                    id = R.id.tapAndZipTileBodyTv
                    textColorResource = R.color.zipGreyMedium
                    setText(R.string.tap_and_zip_tile_body)
                }.lparams(matchConstraint, wrapContent)

                // createCardButton and signUpButton are built hidden at the same bottom position.
                // setupTileState later makes exactly one of them visible.
                createCardButton = ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    R.style.WidgetOverlay_Zip_Button_Filled
                ) {
                    id = R.id.tapAndZipStartCardZipPay
                    visibility = View.GONE
                    horizontalPadding = dip(8)
                    text = context.getString(R.string.tap_and_zip_tile_button_label)
                }.lparams(matchConstraint, wrapContent)

                signUpButton = ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    R.style.WidgetOverlay_Zip_Button_Filled
                ) {
                    id = R.id.tapAndZipStartCardZipMoney
                    visibility = View.GONE
                    text = context.getString(R.string.tap_and_zip_tile_button_zm_label)
                }.lparams(matchConstraint, wrapContent)

                // The set is cloned from this inner layout after all its children are added, so
                // the constraints apply to the views that now exist.
                val set = _ConstraintSet()
                set.clone(this)
                with(set) {
                    createCardButton.connect(
                        HORIZONTAL of parentId with dip(16),
                        BOTTOMS of parentId with dip(16)
                    )
                    signUpButton.connect(
                        HORIZONTAL of parentId with dip(16),
                        BOTTOMS of parentId with dip(16)
                    )

                    // Texts are packed at the top, above the action buttons
                    val views = arrayOf(smallTitleTv, tileTitleTv, bodyTv)
                    // The three texts form a packed chain from the card's top down to the top of
                    // createCardButton, so they stay above the button area.
                    chain(
                        views.map { it.id }.toIntArray(),
                        TOP of parentId,
                        TOP of createCardButton,
                        CHAIN_PACKED,
                        null
                    )
                    // Each text gets 8dp top padding and 16dp side margins. A vertical bias of 0
                    // pulls the packed chain up to the top of its span.
                    for (view in views) {
                        view.topPadding = view.dip(8)
                        view.connect(HORIZONTAL of parentId with view.dip(16))
                        setVerticalBias(view.id, 0f)
                    }
                    // This runs after the loop, so the caption gets 24dp of top padding instead of
                    // the 8dp the loop gave it.
                    smallTitleTv.topPadding = dip(24)
                }
                set.applyTo(this)
            }
        }.lparams(matchConstraint, matchConstraint) {
            // Width is matchConstraint, and the height comes from the width at 353:430. For
            // example, a 353dp-wide card is 430dp tall, and a 706px-wide card is 860px tall.
            dimensionRatio = "H,353:430"
        }

        val set = _ConstraintSet()
        set.clone(this)
        with(set) {
            tapAndZipStartCard.connect(
                TOP to BOTTOM of tapAndZipTitleTv with dip(16),
                HORIZONTAL of parentId with dip(16)
            )
        }
        set.applyTo(this)
    }

    private fun _ConstraintLayout.createBenefitsSection() {
        benefitsSectionFrame = frameLayout {
            id = R.id.tapAndZipInitialFrame
        }.lparams(matchConstraint, wrapContent)

        val titleText = ankoView({ Body1Medium.textViewFactory(it) }, 0) {
            id = R.id.tapAndZipInitialBenefeitsTitleTv
            topPadding = dip(24)
            textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            text = "Benefits"
        }.lparams(matchConstraint, wrapContent)

        benefitsListRv = recyclerView {
            id = R.id.tapAndZipBenefitsListRv
            layoutManager = LinearLayoutManager(context)
            isFocusable = false
            isFocusableInTouchMode = false
            // With nested scrolling off, the enclosing scroll view does the scrolling, and the
            // list sits in the layout as a wrap-content block.
            isNestedScrollingEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
        }.lparams(matchConstraint, wrapContent)

        // Tile background drawn behind the title and the benefits list
        benefitsSectionFrame = frameLayout {
            id = R.id.tapAndZipCardsGroupBackground
            background = AppCompatResources.getDrawable(context, R.drawable.generic_tile_bg)!!
            // A negative translationZ draws this frame beneath the title and list that it spans.
            translationZ = -1f
        }.lparams(matchConstraint, matchConstraint)

        val set = _ConstraintSet()
        set.clone(this)
        with(set) {
            titleText.connect(
                TOP to BOTTOM of tapAndZipStartCard with dip(32),
                STARTS of parentId with dip(32)
            )
            benefitsListRv.connect(
                TOP to BOTTOM of titleText with dip(12),
                HORIZONTAL of parentId with dip(16)
            )
            // The bottom padding keeps the last row from touching the lower edge of the background
            // frame, because the frame ends exactly at the list's bottom.
            benefitsListRv.bottomPadding = dip(12)
            // This refers to the background frame assigned just above. The frame stretches from
            // the title's top to the list's bottom, with the same 16dp side insets as the list.
            benefitsSectionFrame.connect(
                TOPS of titleText,
                BOTTOMS of benefitsListRv,
                HORIZONTAL of parentId with dip(16)
            )
        }
        set.applyTo(this)
    }

    private fun _ConstraintLayout.createCardItemsView() {
        singleUseCardButton = ankoView(
            AnkoMaterialComponents.MATERIAL_BUTTON,
            R.style.WidgetOverlay_Zip_Button_Text_TapAndZipButton
        ) {
            setSpannableFactory(TextAnnotationSpannableFactory(this))

            // The icon stacks a background layer under a state-dependent glyph in a LayerDrawable.
            icon = LayerDrawable(
                arrayOf<Drawable>(
                    AppCompatResources.getDrawable(context, R.drawable.tap_and_zip_overview_icon_bg)!!,
                    StateListDrawable().apply {
                        // The locked wallet glyph shows only when the button is neither enabled
                        // nor activated.
                        addState(
                            intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                            AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                        )
                        // An empty state set matches any state. StateListDrawable picks the first
                        // match, so this default must be added last or it would hide the locked
                        // entry.
                        addState(
                            intArrayOf(),
                            AppCompatResources.getDrawable(context, R.drawable.ic_tap_and_zip_single_use_card_icon)!!
                        )
                    }
                )
            ).apply {
                // Layer 1 is the glyph. It is inset 9dp on every side so it sits inside the
                // background layer.
                setLayerInset(
                    1, dip(9), dip(9),
                    dip(9), dip(9)
                )
            }

            cornerRadius = dip(5)
            iconTintMode = PorterDuff.Mode.SRC_ATOP
            setText(R.string.tap_and_zip_single_use_card_button_label)
            cornerRadius = dip(5)
            strokeColor = AppCompatResources.getColorStateList(context, R.color.zipLightGrey4)
            backgroundColor = ContextCompat.getColor(context, R.color.zipLightGrey5)
            strokeWidth = dip(1)
            id = R.id.tapAndZipSingleUseCardButton
        }.lparams(matchConstraint, wrapContent)
            .lparams(matchConstraint, dimen(R.dimen.tapAndZipButtonHeight))

        val set = _ConstraintSet()
        set.clone(this)
        with(set) {
            // The button sits 32dp below the benefits background and is also pinned to the parent
            // bottom, which ends the layout's vertical constraints.
            singleUseCardButton.connect(
                TOP to BOTTOM of benefitsSectionFrame with dip(32),
                HORIZONTAL of parentId with dip(16),
                BOTTOMS of parentId
            )
            // The bottom connection above has no margin, so the 16dp bottom margin is set here
            // separately.
            setMargin(singleUseCardButton.id, BOTTOM, dip(16))
        }
        set.applyTo(this)
    }

    /**
     * Call this only after the views are built, because it writes to the lateinit views.
     */
    override fun setupTileState(isZipMoneyOnly: Boolean,
                                contentModel: TapAndZipBeforeActivationContentModel) {
        signUpButton.isVisible = isZipMoneyOnly
        createCardButton.isVisible = !isZipMoneyOnly
        setupTileImage(contentModel.cardImageUrl, isZipMoneyOnly)

        // In the zip-money-only state the title and body come from fixed strings. smallTitleTv and
        // the button label are not changed, so they keep whatever text they had before.
        if (isZipMoneyOnly) {
            tileTitleTv.text = ZipApp.context.getString(R.string.tap_and_zip_tile_title)
            bodyTv.text = ZipApp.context.getString(R.string.tap_and_zip_tile_body_zm)
        } else {
            // Otherwise every tile text comes from the content model, including the label of the
            // visible createCardButton.
            smallTitleTv.text = contentModel.cardSmallTitle
            tileTitleTv.text = contentModel.cardLargeTitle
            bodyTv.text = contentModel.cardCopy
            createCardButton.text = contentModel.cardButtonLabel
        }
    }

    private fun setupTileImage(cardImageUrl: String?, isZipMoneyOnly: Boolean) {
        // The remote image is loaded only when a URL exists and the state is not zip-money-only.
        // If the load fails, Picasso shows the default drawable.
        if (cardImageUrl != null && !isZipMoneyOnly) {
            Picasso.get()
                .load(cardImageUrl)
                .error(defaultBackgroundImageRes)
                .into(tapAndZipCardBackgroundIv)
        } else {
            // Any pending Picasso load for this view is cancelled first, so a load that finishes
            // later cannot replace the default image set next.
            Picasso.get().cancelRequest(tapAndZipCardBackgroundIv)
            tapAndZipCardBackgroundIv.imageResource = defaultBackgroundImageRes
        }
    }
}
