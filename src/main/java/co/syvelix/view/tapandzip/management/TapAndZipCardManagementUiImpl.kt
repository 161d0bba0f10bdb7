/*
 * Builds the card management screen programmatically with Anko and ConstraintLayout, then updates
 * it as card, notification and wallet state change. The createContent step builds the card artwork
 * and the funds row first, then the wallet button, the notification card, the action list and the
 * single-use button. Each section is positioned with a cloned ConstraintSet that refers to views
 * created earlier. setupStateUi and setCardInWalletUi switch visibilities, margins, text and the
 * lock animation on the views built here. One uiEvents relay is shared with the embedded
 * notification UI, so both publish through the same stream.
 */
package co.syvelix.view.tapandzip.management

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.util.fadeAnim
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.UiEvent
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory
import co.syvelix.view.settings.constraintLayoutParams
import co.syvelix.view.tapandzip.widget.TapAndZipNotificationUi
import co.syvelix.view.tapandzip.widget.TapAndZipNotificationUiImpl
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jakewharton.rxrelay2.PublishRelay
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.view

/**
 * Implementation of [TapAndZipCardManagementUi].
 *
 */
class TapAndZipCardManagementUiImpl : TapAndZipCardManagementUi, ZipLogger {

    /**
     * PublishRelay delivers each event only to current subscribers and never replays, so a
     * consumer must subscribe before any events it needs are emitted; the same instance is handed
     * to the notification UI in createNotification.
     */
    override val uiEvents: PublishRelay<UiEvent> = PublishRelay.create<UiEvent>()

    /**
     * These lateinit views are assigned while the layout is built; reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var innerContainer: ConstraintLayout
    override lateinit var statusBarInset: View
    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var scrollView: NestedScrollView
    override lateinit var tapAndZipTitleTv: TextView

    override lateinit var tapAndZipCardView: MaterialCardView
    override lateinit var lockedStateOverlay: View
    override lateinit var lockedStateAnim: LottieAnimationView
    override lateinit var tapAndZipCardNumberTv: TextView
    override lateinit var infoIconIv: ImageView
    override lateinit var availableFundsTv: TextView

    override lateinit var notificationView: TapAndZipNotificationUi

    override lateinit var cardActionsGroup: Group
    override lateinit var changePINButton: MaterialButton
    override lateinit var freezeCardSwitch: SwitchMaterial
    override lateinit var singleUseCardButton: MaterialButton
    override lateinit var needHelpTextButton: MaterialButton
    override lateinit var addedToGooglePayNotification: MaterialButton
    override lateinit var cardActionSectionHeaderView: View
    override lateinit var addToWalletButton: MaterialCardView
    override lateinit var emptyStateViewUI: EmptyStateViewUI

    override fun createView(ui: AnkoContext<TapAndZipCardManagementFragment>) = with(ui) {
        createBaseUi(this)
    }

    /**
     * The card section must come first because createCardItemsView anchors the wallet button to
     * availableFundsTv, which is only assigned in createCardSectionView.
     */
    override fun _ConstraintLayout.createContent() {
        createCardSectionView()
        createCardItemsView()
    }

    private fun _ConstraintLayout.createCardSectionView() {
        // Radius and elevation are in pixels, so they are scaled by display density; at density
        // 2.0 the radius becomes 24 px and the elevation 16 px.
        tapAndZipCardView = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            id = R.id.tapAndZipCardView
            radius = 12 * context.resources.displayMetrics.density
            clipToOutline = true
            clipChildren = true
            elevation = 8 * context.resources.displayMetrics.density

            ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                id = R.id.tapAndZipCardBackground
                setImageResource(R.drawable.ic_tap_and_pay_zip_pay_card)
            }.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

            // The overlay starts fully transparent, and setupTapAndPayCardStatesUi compares its
            // alpha with 0 and 1 to decide whether a fade is needed.
            lockedStateOverlay = view {
                id = R.id.tapAndZipCardLockedOverlay
                alpha = 0.0F
                background = AppCompatResources.getDrawable(context, R.drawable.ic_tap_and_zip_card_locked_overlay)!!
                // A z value this large draws the overlay above its sibling background image inside
                // the card.
                z = 1111F
            }
        }.lparams(matchConstraint, matchConstraint) {
            // "H" makes the height follow the width at 323:204, so a card 323 dp wide is 204 dp
            // tall; the width itself comes from the horizontal constraints.
            dimensionRatio = "H,323:204"
        }

        // The lock animation starts hidden; the locked state makes it visible and the unlocked
        // state plays it back towards its first frame.
        lockedStateAnim = customView<LottieAnimationView> {
            id = R.id.tapAndZipLockedAnimIcon
            setAnimation("tap_and_zip_lock_animation.json")
            visibility = View.GONE
            z = 1111F
        }.lparams(dip(56), dip(56))

        // A reduced alpha of 0.4 dims this number in the locked state, and full alpha restores it
        // when the card is activated.
        tapAndZipCardNumberTv = ankoView({ ctx -> Body1.textViewFactory(ctx) }, theme = 0) {
            textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
            id = R.id.tapAndZipTapAndZipCardTv
            letterSpacing = 0.12F
            z = 1111F
            setText(R.string.tap_and_zip_card_number_hidden)
        }

        val linkedIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
            id = R.id.tapAndZipLinkedIconIv
            setImageResource(R.drawable.ic_link)
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(12))

        val payIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
            id = R.id.tapAndZipPayIconIv
            setImageResource(R.drawable.ic_zip_pay_product_logo_dark)
        }.lparams(height = dip(12), width = dip(56))

        val dividerIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
            id = R.id.tapAndZipPayDividerIv
            setImageResource(R.drawable.ic_tap_and_zip_divider)
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(12))

        infoIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
            id = R.id.tapAndZipMoneyInfoIv
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.zipActiveBlue))
            )
            setImageResource(R.drawable.ic_info)
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(12))

        availableFundsTv = ankoView({ ctx -> Caption1.textViewFactory(ctx) }, theme = 0) {
            id = R.id.tapAndZipAvailableFundsTv
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

        // Cloning copies the constraints of every child already in the layout, so applyTo keeps
        // earlier constraints and only adds or overrides the ones set here.
        val constraintSet = _ConstraintSet()
        constraintSet.clone(this)
        with(constraintSet) {
            // tapAndZipTitleTv must already be assigned when this runs; otherwise the lateinit
            // access throws.
            tapAndZipCardView.connect(
                TOP to BOTTOM of tapAndZipTitleTv margin dip(16),
                HORIZONTAL of parentId margin dip(32)
            )
            // The overlay and the lock animation are both pinned to all four card edges, so they
            // cover the card and the 56 dp animation is centred on it.
            lockedStateOverlay.connect(
                ALL of tapAndZipCardView
            )
            lockedStateAnim.connect(
                ALL of tapAndZipCardView
            )
            tapAndZipCardNumberTv.connect(
                STARTS of tapAndZipCardView margin dip(16),
                BOTTOMS of tapAndZipCardView margin dip(8)
            )

            // horizontal packed chain of the icons and the available funds label under the card
            val chainViews = arrayOf<View>(linkedIconIv, payIconIv, dividerIconIv, availableFundsTv, infoIconIv)
            // The chain runs between the card's start and end edges, so the packed row of icons
            // and label is centred under the card.
            chain(
                chainViews.map { it.id }.toIntArray(),
                START of tapAndZipCardView,
                END of tapAndZipCardView,
                CHAIN_PACKED,
                null
            )
            // Every chain item sits 18 dp below the card with 4 dp on each side. The later
            // setMargin calls override this for the link icon (2 dp on both sides) and for the pay
            // logo's start edge (2 dp), while its end edge keeps 4 dp.
            chainViews.forEach { view ->
                view.connect(
                    TOP to BOTTOM of tapAndZipCardView margin view.dip(18)
                )
                val itemMargin = view.dip(4)
                setMargin(view.id, START, itemMargin)
                setMargin(view.id, END, itemMargin)
            }
            setMargin(linkedIconIv.id, START, dip(2))
            setMargin(linkedIconIv.id, END, dip(2))
            setMargin(payIconIv.id, START, dip(2))
        }
        // Writes the constraints back to the layout; without this call none of the connections
        // above take effect.
        constraintSet.applyTo(this)
    }

    private fun _ConstraintLayout.createCardItemsView() {
        // Elevation of 12 dp in pixels; setupStateUi shows this card only for an activated card
        // with the ADD_TO_WALLET notification.
        addToWalletButton = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            id = R.id.tapAndZipAddToWalletButton
            background = AppCompatResources.getDrawable(context, R.drawable.ic_google_pay_card_button)!!
            isClickable = true
            elevation = 12 * context.resources.displayMetrics.density
        }

        // This must run after addToWalletButton exists, because the notification is anchored below
        // it, and before the action chain below, which starts at the notification's bottom edge.
        createNotification()

        cardActionsGroup = ankoView({ ctx -> Group(ctx) }, theme = 0) {
            id = R.id.tapAndZipCardActionItemsGroup

            // A 1 dp placeholder heads the vertical chain, so the chain's top margin and bias can
            // be set on it regardless of which buttons are visible.
            cardActionSectionHeaderView = view {
                id = R.id.tapAndZipHeaderPlaceholder
            }.lparams(matchConstraint, dip(1)) // Placeholder view to use as a chain input

            freezeCardSwitch = ankoView(
                AnkoMaterialComponents.SWITCH_MATERIAL,
                theme = R.style.WidgetOverlay_Zip_Switch_TapAndZip
            ) {
                setSpannableFactory(TextAnnotationSpannableFactory(this))

                layoutParams = constraintLayoutParams()

                // The label is set only when the resource id is non-zero.
                R.string.tap_and_zip_freeze_card_button_label.takeIf { it != 0 }?.let { setText(it) }
                compoundDrawablePadding = dip(16)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_tap_and_zip_locked_card_icon,
                    0,
                    0,
                    0
                )
                gravity = Gravity.CENTER_VERTICAL
                id = R.id.tapAndZipFreezeCardSwitchButton
            }.lparams(matchConstraint, dimen(R.dimen.tapAndZipButtonHeight))

            // Starts as GONE; setupTapAndPayCardStatesUi makes it visible in both card states.
            changePINButton = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Text_TapAndZipButton
            ) {
                setSpannableFactory(TextAnnotationSpannableFactory(this))

                // The icon stacks two layers: a shared background shape and, above it, a glyph
                // that varies by state.
                icon = LayerDrawable(
                    arrayOf<Drawable>(
                        AppCompatResources.getDrawable(context, R.drawable.tap_and_zip_overview_icon_bg)!!,
                        StateListDrawable().apply {
                            // StateListDrawable uses the first entry that matches, so the locked
                            // wallet glyph shows only when the button is neither enabled nor
                            // activated. The empty state set matches any state and must stay last
                            // as the fallback.
                            addState(
                                intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                                AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                            )
                            addState(
                                intArrayOf(),
                                AppCompatResources.getDrawable(context, R.drawable.ic_tap_and_zip_change_pin_item)!!
                            )
                        }
                    )
                ).apply {
                    // Insets only the glyph layer, index 1, by 9 dp on each side so it sits inside
                    // the background layer.
                    setLayerInset(1, dip(9), dip(9), dip(9), dip(9))
                }

                cornerRadius = dip(5)

                // SRC_ATOP applies any icon tint only over the icon's non-transparent pixels.
                iconTintMode = PorterDuff.Mode.SRC_ATOP
                setText(R.string.tap_and_zip_set_pin)
                id = R.id.tapAndZipChangePinButton
                visibility = View.GONE
            }.lparams(matchConstraint, wrapContent)
                .lparams(matchConstraint, dimen(R.dimen.tapAndZipButtonHeight))

            // Hidden until setCardInWalletUi reports the card is in the wallet; it is not
            // clickable, so it only shows status text.
            addedToGooglePayNotification = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Text_TapAndZipButton
            ) {
                setSpannableFactory(TextAnnotationSpannableFactory(this))

                compoundDrawablePadding = dip(16)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.tap_and_zip_google_pay_small_ic,
                    0,
                    0,
                    0
                )
                gravity = Gravity.CENTER_VERTICAL
                setText(R.string.tap_and_zip_added_to_google_pay)
                ellipsize = TextUtils.TruncateAt.END
                id = R.id.tapAndZipGooglePayNotification
                visibility = View.GONE
                isClickable = false
            }.lparams(matchConstraint, wrapContent)
                .lparams(matchConstraint, dimen(R.dimen.tapAndZipButtonHeight))
        }

        // This tile spans from the placeholder header to the bottom of the last chain item, giving
        // the action list one shared background.
        val backgroundView = frameLayout {
            id = R.id.tapAndZipCardsGroupBackground
            background = AppCompatResources.getDrawable(context, R.drawable.generic_tile_bg)!!
            // A negative translationZ draws the tile behind the chain items it spans.
            translationZ = -1F
        }.lparams(matchConstraint, matchConstraint)

        // This button sits outside the action tile and is placed below it in the second constraint
        // set.
        singleUseCardButton = ankoView(
            AnkoMaterialComponents.MATERIAL_BUTTON,
            theme = R.style.WidgetOverlay_Zip_Button_Text_TapAndZipButton
        ) {
            setSpannableFactory(TextAnnotationSpannableFactory(this))

            icon = LayerDrawable(
                arrayOf<Drawable>(
                    AppCompatResources.getDrawable(context, R.drawable.tap_and_zip_overview_icon_bg)!!,
                    StateListDrawable().apply {
                        addState(
                            intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                            AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                        )
                        addState(
                            intArrayOf(),
                            AppCompatResources.getDrawable(context, R.drawable.ic_tap_and_zip_single_use_card_icon)!!
                        )
                    }
                )
            ).apply {
                setLayerInset(1, dip(9), dip(9), dip(9), dip(9))
            }

            cornerRadius = dip(5)

            iconTintMode = PorterDuff.Mode.SRC_ATOP
            setText(R.string.tap_and_zip_single_use_card_button_label)

            cornerRadius = dip(5)

            // Line width or stroke width
            strokeColor = AppCompatResources.getColorStateList(context, R.color.zipLightGrey4)
            // The light grey fill and the 1 dp stroke in zipLightGrey4 give this button its
            // outlined look, unlike the buttons on the tile.
            backgroundColor = ContextCompat.getColor(context, R.color.zipLightGrey5)
            strokeWidth = dip(1)
            id = R.id.tapAndZipSingleUseCardButton
        }.lparams(
            width = matchConstraint,
            height = wrapContent
        ).lparams(matchConstraint, dimen(R.dimen.tapAndZipButtonHeight))

        // Cloning again keeps the card section and notification constraints already applied,
        // adding only this section's rules.
        val constraintSet = _ConstraintSet()
        constraintSet.clone(this)
        with(constraintSet) {
            // The wallet button sits 16 dp below the funds label, centred horizontally.
            addToWalletButton.connect(
                TOP to BOTTOM of availableFundsTv margin dip(16),
                HORIZONTAL of parentId
            )

            // vertical packed chain of the card actions below the notification card
            val chainViews = arrayOf<View>(
                cardActionSectionHeaderView,
                freezeCardSwitch,
                changePINButton,
                addedToGooglePayNotification
            )
            // The chain hangs from the notification card's bottom and ends 16 dp above the
            // parent's bottom. Because it is packed, its position is set by the head's vertical
            // bias, given further down.
            chain(
                chainViews.map { it.id }.toIntArray(),
                BOTTOM of notificationView.statusNotificationCard,
                BOTTOM of parentId margin dip(16),
                CHAIN_PACKED,
                null
            )
            // Each chain item spans the parent's width minus 16 dp on each side.
            chainViews.forEach { view ->
                view.connect(
                    HORIZONTAL of parentId margin view.dip(16)
                )
            }

            // Matching the header's horizontal edges gives the tile the same 16 dp side insets as
            // the chain items.
            backgroundView.connect(
                TOPS of cardActionSectionHeaderView,
                BOTTOMS of addedToGooglePayNotification,
                HORIZONTAL of cardActionSectionHeaderView
            )
            // The button is constrained both below the tile and to the parent's bottom, with a 16
            // dp bottom margin.
            singleUseCardButton.connect(
                HORIZONTAL of parentId margin dip(16),
                TOP to BOTTOM of backgroundView margin dip(16),
                BOTTOMS of parentId
            )
            setMargin(singleUseCardButton.id, BOTTOM, dip(16))
            // The header's starting top margin is 24 dp; setupStateUi later switches it between 16
            // and 24 dp.
            setMargin(cardActionSectionHeaderView.id, TOP, dip(24))
            // A bias of 0 on the chain head packs the whole chain to the top of its span, directly
            // under the notification.
            setVerticalBias(cardActionSectionHeaderView.id, 0F)
        }
        constraintSet.applyTo(this)
    }

    /**
     * Builds the notification UI into this layout and places it 16 dp below the wallet button,
     * with 16 dp side insets.
     */
    private fun _ConstraintLayout.createNotification() {
        // The delegate context attaches the notification's views to this constraint layout, and
        // passing uiEvents makes its events arrive on this screen's relay.
        val view = TapAndZipNotificationUiImpl(
            AnkoContext.createDelegate(this@createNotification),
            uiEvents
        )
        // The width is set to match constraints so the horizontal connections below decide it; the
        // height wraps content.
        view.statusNotificationCard.layoutParams = ConstraintLayout.LayoutParams(
            matchConstraint,
            wrapContent
        )
        notificationView = view

        val constraintSet = _ConstraintSet()
        constraintSet.clone(this)
        with(constraintSet) {
            notificationView.statusNotificationCard.connect(
                TOP to BOTTOM of addToWalletButton,
                HORIZONTAL of parentId margin dip(16)
            )
            setMargin(notificationView.statusNotificationCard.id, TOP, dip(16))
        }
        constraintSet.applyTo(this)
    }

    /**
     * Only these two views are shown by the card state logic; the Google Pay status is controlled
     * by setCardInWalletUi.
     */
    private fun getCardActionGroupItems(): List<View> = listOf(freezeCardSwitch, changePINButton)

    override fun setupStateUi(
        cardState: TapAndZipCardViewState,
        notificationState: TapAndZipNotificationState,
        account: Account
    ) {
        // This runs first and throws for any card state other than activated or locked, so an
        // invalid state stops the update before the notification is touched.
        setupTapAndPayCardStatesUi(cardState)

        // setup notification UI
        notificationView.setupNotificationStateUi(notificationState, account)
        // The notification card is hidden when there is no notification or the card is locked. For
        // example, CARD_LOCKED with ADD_TO_WALLET hides it.
        val addToWalletNotificationVisible =
            notificationState != TapAndZipNotificationState.NONE &&
                cardState != TapAndZipCardViewState.CARD_LOCKED
        notificationView.statusNotificationCard.isVisible = addToWalletNotificationVisible
        // The wallet button needs both conditions. CARD_ACTIVATED with ADD_TO_WALLET shows it, and
        // any other pair hides it.
        val addToWalletButtonVisible =
            cardState == TapAndZipCardViewState.CARD_ACTIVATED &&
                notificationState == TapAndZipNotificationState.ADD_TO_WALLET
        addToWalletButton.isVisible = addToWalletButtonVisible

        // The header margin is 16 dp when the notification is visible and 24 dp when it is hidden.
        // The margin is converted with the app context's density.
        cardActionSectionHeaderView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = if (addToWalletNotificationVisible) {
                ZipApp.context.dip(16)
            } else {
                ZipApp.context.dip(24)
            }
        }

        // The notification sits 16 dp below a visible wallet button, otherwise 24 dp. With
        // CARD_ACTIVATED and ADD_TO_WALLET, both margins are 16 dp; with CARD_LOCKED, both are 24
        // dp.
        notificationView.statusNotificationCard.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = if (addToWalletButtonVisible) {
                ZipApp.context.dip(16)
            } else {
                ZipApp.context.dip(24)
            }
        }
    }

    /**
     * Shows or hides the wallet status row. When the card is not in the wallet, the row is hidden
     * and its text and colour are left unchanged.
     */
    override fun setCardInWalletUi(
        cardInWallet: Boolean,
        isDefault: Boolean,
        canAddAsDefault: Boolean
    ) {
        addedToGooglePayNotification.isVisible = cardInWallet
        if (cardInWallet) {
            // Each branch sets the text colour as a side effect and yields the string. For
            // example, isDefault false with canAddAsDefault true gives the navy "make default"
            // prompt, and any other pair gives the dimmed "added" label.
            addedToGooglePayNotification.textResource =
                if (!isDefault && canAddAsDefault) {
                    addedToGooglePayNotification.textColorResource = R.color.zipNavy
                    R.string.tap_and_zip_make_default_in_google_pay
                } else {
                    addedToGooglePayNotification.textColorResource = R.color.zipNavy_30a
                    R.string.tap_and_zip_added_to_google_pay
                }
        }
    }

    /**
     * Switches the card artwork between its unlocked and locked look, and shows both action items
     * in either state.
     */
    private fun setupTapAndPayCardStatesUi(state: TapAndZipCardViewState) {
        when (state) {
            TapAndZipCardViewState.CARD_ACTIVATED -> {
                getCardActionGroupItems().forEach { v -> v.isVisible = true }
                // The fade runs only when the overlay is not already transparent, so repeated
                // updates in the same state do not restart it; the fade starts after a 1500 ms
                // delay.
                if (lockedStateOverlay.alpha != 0f) {
                    lockedStateOverlay.fadeAnim(
                        fadeIn = false,
                        startDelay = 1500L
                    )
                }
                // Reversing at negative speed plays the lock animation back towards its first
                // frame. It is skipped when the animation already rests on its minimum frame.
                if (lockedStateAnim.frame != lockedStateAnim.minFrame.toInt()) {
                    lockedStateAnim.speed = -1.75f
                    lockedStateAnim.playAnimation()
                }
                tapAndZipCardNumberTv.alpha = 1.0f
            }
            TapAndZipCardViewState.CARD_LOCKED -> {
                getCardActionGroupItems().forEach { v -> v.isVisible = true }
                // The fade-in runs only when the overlay is not already fully opaque, again after
                // a 1500 ms delay.
                if (lockedStateOverlay.alpha != 1f) {
                    lockedStateOverlay.fadeAnim(
                        fadeIn = true,
                        startDelay = 1500L
                    )
                }
                lockedStateAnim.isVisible = true
                // Plays forward at 1.5x towards the last frame, and is skipped when the animation
                // already rests on its maximum frame.
                if (lockedStateAnim.frame != lockedStateAnim.maxFrame.toInt()) {
                    lockedStateAnim.speed = 1.5f
                    lockedStateAnim.playAnimation()
                }
                // Dims the card number while the card is locked.
                tapAndZipCardNumberTv.alpha = 0.4f
            }
            else -> {
                // Any state other than activated or locked throws IllegalStateException here.
                error("Cannot have state READY_FOR_ACTIVATION in card management state")
            }
        }
    }
}
