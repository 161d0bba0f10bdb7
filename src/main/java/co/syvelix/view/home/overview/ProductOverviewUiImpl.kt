/*
 * Builds the product overview screen in code with Anko and returns it as a single themed frame.
 * The frame holds a toolbar, a scrolling ConstraintLayout and a placeholder. The scrolling layout
 * shows the balance figures, an account info card, a payment schedule card and a wallet actions
 * card; the placeholder holds a loading indicator and an empty state. createView must run first,
 * because it assigns every lateinit view and the product. After that, setupViewState switches
 * between content and placeholder, and updateAccountUiState refreshes balance, account info,
 * schedule and wallet actions from one AccountUiState. Toolbar interactions are pushed into the
 * uiEvents relay, and several buttons carry a uiEvent value built from the product and a
 * WebViewNavItemType.
 */
package co.syvelix.view.home.overview

import android.animation.LayoutTransition
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.GestureDetector
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.ActionMenuView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.wallet.RepaymentSchedule
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.util.autoSizeMinPercent
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.AccountUiState
import co.syvelix.view.common.BadState
import co.syvelix.view.common.GoodState
import co.syvelix.view.common.HasSchedule
import co.syvelix.view.common.Locked
import co.syvelix.view.common.NavigationUiEvent
import co.syvelix.view.common.Overdue
import co.syvelix.view.common.UiEvent
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.WalletNavEvent
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.theme.Caption1Medium
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.Title1Bold
import co.syvelix.view.common.theme.Title5
import co.syvelix.view.common.theme.Title5Bold
import co.syvelix.view.common.theme.style
import co.syvelix.view.common.toDollarString
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DashedDividerView
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory
import co.syvelix.view.common.widgets.custom._Group
import co.syvelix.view.common.widgets.custom._MaterialCardView
import co.syvelix.view.settings.constraintLayoutParams
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.appcompat.itemClicks
import com.jakewharton.rxbinding3.core.scrollChangeEvents
import com.jakewharton.rxbinding3.view.detaches
import com.jakewharton.rxrelay2.PublishRelay
import com.uber.autodispose.AutoDispose
import com.wang.avi.AVLoadingIndicatorView
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.themedFrameLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

/**
 * Implements ProductOverviewUi entirely in code. Its view fields are filled during createView and
 * then mutated by the update methods, so none of them may be touched before createView has
 * returned.
 */
class ProductOverviewUiImpl : ProductOverviewUi {

    /**
     * Shared outlet for user actions. The toolbar's close item and the tap tracker on the first
     * menu view push into it, and a PublishRelay hands each event only to observers subscribed at
     * that moment.
     */
    override val uiEvents: PublishRelay<UiEvent> = PublishRelay.create()

    /**
     * Copied from the owning fragment at the start of createView. The toolbar title, the gradient,
     * the icon tint and every WalletNavEvent are derived from it, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var product: ProductType
    override lateinit var toolbar: MaterialToolbar
    override lateinit var accountInfoIconIv: ImageView
    override lateinit var accountInfoCard: MaterialCardView
    override lateinit var pendingInfoIcon: Button
    override lateinit var accountInfoPrimaryTv: TextView
    override lateinit var accountInfoMenuBtn: MaterialButton
    override lateinit var accountInfoBottomGroup: Group
    override lateinit var accountInfoDivider: View
    override lateinit var accountInfoBottomTxtBtn: MaterialButton
    override lateinit var accountInfoSecondaryTv: TextView
    override lateinit var emptyStateViewUI: EmptyStateViewUI

    private lateinit var loadingIndicator: AVLoadingIndicatorView
    private lateinit var placeHolderView: FrameLayout
    private lateinit var contentScrollView: NestedScrollView
    private lateinit var balanceGroup: _Group
    private lateinit var availableDescTv: TextView
    private lateinit var availableAmountTv: TextView
    private lateinit var pendingLinearLayout: LinearLayout
    private lateinit var pendingTV: TextView
    private lateinit var spentDescTv: TextView
    private lateinit var spentAmountTv: TextView
    private lateinit var limitDescTv: TextView
    private lateinit var limitAmountTv: TextView
    private lateinit var paymentScheduleTitleTv: TextView
    private lateinit var paymentSchedulePrimaryTv: TextView
    private lateinit var paymentScheduleSecondaryTv: TextView
    private lateinit var paymentScheduleIconIv: ImageView
    private lateinit var paymentSchedulePayOverdueBtn: MaterialButton
    private lateinit var paymentScheduleChangeBtn: MaterialButton
    private lateinit var paymentScheduleCardView: MaterialCardView
    /**
     * Two-state tint for the schedule icon: light grey while the icon is disabled, the product
     * colour otherwise. updatePaymentSchedule applies it to every non-overdue state and toggles
     * the icon's enabled flag with hasBalance.
     */
    private lateinit var paymentScheduleIconTint: ColorStateList
    private lateinit var productOverviewContainer: FrameLayout
    private lateinit var walletPayBillBtn: MaterialButton
    private lateinit var walletAdditionalPaymentBtn: MaterialButton
    private lateinit var walletStatementsBtn: MaterialButton
    private lateinit var walletRecentActivityBtn: MaterialButton
    private lateinit var walletPayBillAnimation: LottieAnimationView

    /**
     * Set back to true by resetProductState at the start of each updateAccountUiState, and set to
     * false by setAccountInfoOverdue, so a false value lasts only until the next account update.
     */
    private var canShowNotificationInfoCard = true

    /**
     * Builds and returns the whole view tree. The value of with(ui) is the outer themed frame,
     * which is the last expression, so that frame becomes the fragment's root view.
     */
    override fun createView(ui: AnkoContext<ProductOverviewFragment>): View {

        return with(ui) {

            product = owner.product
            // ColorStateList picks the first state set that matches. The disabled entry is listed
            // before the empty set, which matches everything; in the reverse order the grey colour
            // would never be chosen.
            paymentScheduleIconTint = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf()
                ),
                intArrayOf(
                    ContextCompat.getColor(ctx, R.color.zipLightGrey),
                    ContextCompat.getColor(ctx, product.colorRes)
                )
            )

            // One height shared by the toolbar, by the top margins of the scroll view and
            // placeholder, and by the guideline maths below. For example, at density 2 with a 48
            // px inset it is 112 + 48 = 160 px.
            val toolbarHeight = dip(56) + globalTopWindowInset

            // Under a light app theme (isLightTheme non-zero) the frame is wrapped in the dark
            // overlay, so its children read dark-theme attributes on top of the product gradient.
            // A theme of 0 adds no overlay.
            themedFrameLayout(theme = if (ctx.attr(R.attr.isLightTheme).data != 0) R.style.ThemeOverlay_Dark else 0) {
                id = R.id.productOverviewOuterContainer
                productOverviewContainer = this
                layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)
                clipChildren = false
                // The theme is read from the activity when the context is an AbstractActivity;
                // otherwise the ContextWrapper is unwrapped, and that cast throws for a context
                // that is not a wrapper. A light theme gets the product's gradient drawable, and
                // the !! throws if it cannot be loaded. A dark theme gets a flat colorBackground.
                background = if (((context as? AbstractActivity) ?: (context as ContextWrapper).unwrap())
                        .attr(R.attr.isLightTheme).data != 0
                ) {
                    AppCompatResources.getDrawable(context, product.gradientDrawableRes)!!
                } else {
                    ColorDrawable(colorAttr(android.R.attr.colorBackground))
                }
                // The tint is drawn over the background with SRC_ATOP. updateBalance sets this
                // frame's isEnabled from the account state, so any state-dependent colours in that
                // tint resource follow whether the account is in a good state.
                backgroundTintList =
                    AppCompatResources.getColorStateList(context, R.color.account_container_bg_tint)
                backgroundTintMode = PorterDuff.Mode.SRC_ATOP

                toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                    id = R.id.toolbar
                    title = context.getString(product.stringRes)
                    (background as MaterialShapeDrawable).apply {
                        setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS)
                        if (((context as? AbstractActivity) ?: (context as ContextWrapper).unwrap())
                                .attr(R.attr.isLightTheme).data == 0
                        ) {
                            fillColor = ColorStateList.valueOf(colorAttr(android.R.attr.colorBackground))
                        }
                    }
                    // The toolbar is inset-tall (see toolbarHeight), so the padding pushes its
                    // title and menu below the status-bar area while the background still fills
                    // it.
                    topPadding = globalTopWindowInset
                    // Popups use the light overlay under a light theme; 0 keeps the toolbar's own
                    // popup theme.
                    popupTheme = if (((context as? AbstractActivity) ?: (context as ContextWrapper).unwrap())
                            .attr(R.attr.isLightTheme).data != 0
                    ) {
                        R.style.ThemeOverlay_Light
                    } else {
                        0
                    }
                    inflateMenu(R.menu.product_overview)
                    // The click subscription is auto-disposed on the toolbar's first detach. Only
                    // the close item produces an event; any other menu id is ignored here.
                    itemClicks()
                        .`as`(AutoDispose.autoDisposable<MenuItem>(detaches().take(1).ignoreElements()))
                        .subscribe { item ->
                            when (item.itemId) {
                                R.id.menu_settings_wallet_close -> {
                                    uiEvents.accept(NavigationUiEvent.WalletNavigationEvent.HomeNavigationEvent)
                                }
                            }
                        }
                    // Called after inflateMenu so that the ActionMenuView child it looks for has
                    // been created; before inflation the search can find nothing and the tracker
                    // silently does nothing.
                    setMenuOpenEventTracker()
                }.lparams(width = matchParent, height = toolbarHeight, gravity = Gravity.TOP)

                // fillViewport makes the inner ConstraintLayout at least as tall as the visible
                // area, so the guideline and the bottom-anchored card chain have height to work
                // with. BOUNDS outline clipping keeps scrolled content from drawing outside the
                // view.
                contentScrollView = nestedScrollView {
                    id = R.id.nestedScrollView
                    isFillViewport = true
                    clipToOutline = true
                    outlineProvider = ViewOutlineProvider.BOUNDS
                    constraintLayout {
                        id = R.id.productOverviewInnerContainer
                        // Animates children that change visibility, such as the schedule card
                        // being hidden or the overdue button appearing, within this layout.
                        layoutTransition = LayoutTransition()

                        // The balance texts are declared inside this _Group's scope. The later id
                        // replaces the generated one, and updateBalance toggles the group's
                        // enabled flag with the account state.
                        balanceGroup = _Group(this).apply {
                            id = View.generateViewId()

                            id = R.id.productOverviewBalanceGroup

                            availableDescTv = ankoView(Body2Medium::textViewFactory, 0) {
                                isAllCaps = true
                                alpha = 0.8045977f
                                id = R.id.availableToSpendDescTV
                                setText(R.string.available)
                            }

                            availableAmountTv = ankoView(Title1Bold::textViewFactory, 0) {
                                id = R.id.availableToSpendTV
                            }

                            // Horizontal row holding the pending amount and an info button.
                            // updateBalance fills the text and hides the button when no amount is
                            // pending.
                            pendingLinearLayout = linearLayout {
                                id = R.id.pendingTransactionLinearLayout
                                orientation = LinearLayout.HORIZONTAL

                                pendingTV = ankoView(Body2::textViewFactory, 0) {
                                    id = R.id.pendingTV
                                    setTextColor(
                                        AppCompatResources.getColorStateList(
                                            context,
                                            R.color.text_on_surface_emphasis_medium
                                        )
                                    )
                                    alpha = 0.75f
                                }

                                // A MaterialButton styled to look like an image button. It is
                                // exposed through ProductOverviewUi, and updateBalance switches it
                                // between VISIBLE and INVISIBLE, so the row keeps its width either
                                // way.
                                pendingInfoIcon = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
                                ) {
                                    id = R.id.pendingInfoIcon
                                    iconResource = R.drawable.ic_info
                                }
                            }

                            spentDescTv = ankoView(Body2Medium::textViewFactory, 0) {
                                isAllCaps = true
                                alpha = 0.8045977f
                                id = R.id.spentDesc
                                setText(R.string.product_overview_spent)
                            }

                            spentAmountTv = ankoView(Title5::textViewFactory, 0) {
                                id = R.id.spentTV
                            }

                            limitDescTv = ankoView(Body2Medium::textViewFactory, 0) {
                                isAllCaps = true
                                alpha = 0.8045977f
                                id = R.id.limitDesc
                                setText(R.string.product_overview_limit)
                            }

                            limitAmountTv = ankoView(Title5::textViewFactory, 0) {
                                id = R.id.limitTV
                                textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                        }

                        // Two overlay ids are spread into accountInfoCard. The first is the light
                        // overlay under a light theme and 0 under a dark one; the second is the
                        // product overview card style. The card is then tinted with
                        // colorBackground and stretched between its horizontal constraints.
                        accountInfoCard = accountInfoCard(
                            *intArrayOf(
                                if (((context as? AbstractActivity) ?: (context as ContextWrapper).unwrap())
                                        .attr(R.attr.isLightTheme).data != 0
                                ) R.style.ThemeOverlay_Light else 0,
                                R.style.WidgetOverlay_Zip_CardView_ProductOverview
                            )
                        ) {
                            backgroundTintList = ColorStateList.valueOf(colorAttr(android.R.attr.colorBackground))
                        }.lparams(width = matchConstraint, height = wrapContent)

                        // Wraps the parent context in every non-zero theme overlay
                        val scheduleCardContext = intArrayOf(
                            R.style.ThemeOverlay_Light.takeIf {
                                ((context as? AbstractActivity) ?: (context as ContextWrapper).unwrap())
                                    .attr(R.attr.isLightTheme).data != 0
                            } ?: 0,
                            R.style.WidgetOverlay_Zip_CardView_ProductOverview
                        ).filter { it != 0 }
                            .fold(AnkoInternals.getContext(this)) { themedContext, theme ->
                                ContextThemeWrapper(themedContext, theme)
                            }

                        // Built with scheduleCardContext rather than through ankoView, so it must
                        // be added to the parent by hand (AnkoInternals.addView in also) before
                        // lparams can attach ConstraintLayout params. Under a light theme the
                        // context is ContextThemeWrapper(ContextThemeWrapper(parent, Light),
                        // CardView), so the card style wins wherever both define an attribute;
                        // under a dark theme only the card style is applied.
                        paymentScheduleCardView = _MaterialCardView(scheduleCardContext).apply {
                            id = R.id.productOverviewPaymentScheduleCard

                            constraintLayout {
                                id = R.id.productOverviewPaymentScheduleCl

                                paymentScheduleTitleTv = ankoView(Caption1Medium::textViewFactory, 0) {
                                    id = R.id.paymentScheduleTitleTv
                                    isAllCaps = true
                                    setText(R.string.product_overview_schedule_title_next)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                // Starts with the no-balance text and the Headline style;
                                // updatePaymentSchedule later swaps both, using the style
                                // Title5Bold whenever this view is enabled.
                                paymentSchedulePrimaryTv = ankoView(Headline::textViewFactory, 0) {
                                    id = R.id.paymentSchedulePrimaryTv
                                    maxLines = 1
                                    autoSizeMinPercent = .75f
                                    setText(R.string.product_overview_schedule_primary_no_balance)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                paymentScheduleSecondaryTv = ankoView(Body1::textViewFactory, 0) {
                                    id = R.id.paymentScheduleSecondaryTv
                                    textColorResource = R.color.zipLightGrey
                                    maxLines = 1
                                    autoSizeMinPercent = .75f
                                }.lparams(width = matchConstraint, height = wrapContent)

                                // The image tint is MULTIPLY-blended. updatePaymentSchedule
                                // replaces the tint list and the image, and clears the tint for
                                // the overdue icon.
                                paymentScheduleIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                                    id = R.id.paymentScheduleIconIv
                                    imageTintMode = PorterDuff.Mode.MULTIPLY
                                    setImageResource(R.drawable.ic_calendar)
                                }.lparams(dip(32), dip(32))

                                // Hidden until updatePaymentSchedule sees an Overdue state. Its
                                // event opens the same ADDITIONAL_PAYMENT page as the wallet
                                // action of that name.
                                paymentSchedulePayOverdueBtn = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Unelevated_ProductOverviewPayOverdue
                                ) {
                                    setText(R.string.product_overview_schedule_button_pay_overdue)
                                    id = R.id.paymentSchedulePayOverdueBtn
                                    visibility = View.GONE
                                    uiEvent = WalletNavEvent(product, WebViewNavItemType.ADDITIONAL_PAYMENT)
                                }.lparams(width = wrapContent, height = dip(32))

                                // Kept only as a local, because it is referenced solely by the
                                // constraint set below, which lays it along the change button's
                                // top edge.
                                val paymentScheduleDashedDivider = customView<DashedDividerView> {
                                    id = R.id.paymentScheduleDashedDivider
                                }.lparams(width = matchConstraint, height = dip(2))

                                paymentScheduleChangeBtn = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_ProductOverviewChangeSchedule
                                ) {
                                    setText(R.string.product_overview_schedule_button_change)
                                    id = R.id.paymentScheduleChangeBtn
                                    uiEvent = WalletNavEvent(product, WebViewNavItemType.SCHEDULED_PAYMENTS)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                // clone runs after every child has been added, so the set holds an
                                // entry for each id; applyTo then writes the edited constraints
                                // back onto those children.
                                _ConstraintSet().apply {
                                    clone(this@constraintLayout)

                                    // The title sits 16dp below the card top and 12dp after the
                                    // icon; the primary and secondary texts stack below it, 2dp
                                    // apart.
                                    paymentScheduleTitleTv.connect(
                                        TOPS of parentId margin dip(16),
                                        START to END of paymentScheduleIconIv margin dip(12)
                                    )

                                    // Both texts end 12dp before the overdue button. When that
                                    // button is GONE, ConstraintLayout collapses it to a point at
                                    // its parent-end anchor, so the texts widen to almost the card
                                    // edge.
                                    paymentSchedulePrimaryTv.connect(
                                        TOP to BOTTOM of paymentScheduleTitleTv margin dip(2),
                                        STARTS of paymentScheduleTitleTv,
                                        END to START of paymentSchedulePayOverdueBtn margin dip(12)
                                    )

                                    paymentScheduleSecondaryTv.connect(
                                        TOP to BOTTOM of paymentSchedulePrimaryTv margin dip(2),
                                        STARTS of paymentSchedulePrimaryTv,
                                        END to START of paymentSchedulePayOverdueBtn margin dip(12)
                                    )

                                    // The icon is fixed at 32dp and anchored to the title's top
                                    // and the secondary text's bottom, so it is centred on that
                                    // text block.
                                    paymentScheduleIconIv.connect(
                                        TOPS of paymentScheduleTitleTv,
                                        BOTTOMS of paymentScheduleSecondaryTv,
                                        STARTS of parentId margin dip(12)
                                    )

                                    // The overdue button is centred on the icon vertically and
                                    // held 16dp from the card end.
                                    paymentSchedulePayOverdueBtn.connect(
                                        VERTICAL of paymentScheduleIconIv,
                                        ENDS of parentId margin dip(16)
                                    )

                                    // The change button spans the card and sits 16dp below the
                                    // secondary text; when the secondary text is GONE, its
                                    // position falls back toward the primary text.
                                    paymentScheduleChangeBtn.connect(
                                        HORIZONTAL of parentId,
                                        TOP to BOTTOM of paymentScheduleSecondaryTv margin dip(16)
                                    )

                                    // Sharing the change button's top edge, the 2dp dashed line
                                    // reads as a separator above the button, inset 16dp on each
                                    // side.
                                    paymentScheduleDashedDivider.connect(
                                        HORIZONTAL of parentId margin dip(16),
                                        TOPS of paymentScheduleChangeBtn
                                    )

                                    applyTo(this@constraintLayout)
                                }
                            }.lparams(width = matchParent, height = wrapContent)
                        }.also { AnkoInternals.addView(this, it) }
                            .lparams(width = matchConstraint, height = wrapContent)

                        val walletActionsCardContext = intArrayOf(
                            R.style.ThemeOverlay_Light.takeIf {
                                ((context as? AbstractActivity) ?: (context as ContextWrapper).unwrap())
                                    .attr(R.attr.isLightTheme).data != 0
                            } ?: 0,
                            R.style.WidgetOverlay_Zip_CardView_ProductOverview_WalletActions
                        ).filter { it != 0 }
                            .fold(AnkoInternals.getContext(this)) { themedContext, theme ->
                                ContextThemeWrapper(themedContext, theme)
                            }

                        // Built and added the same way as the schedule card, but with the
                        // wallet-actions card style, and its elevation forced to 0.
                        val walletActionsCard = _MaterialCardView(walletActionsCardContext).apply {
                            id = R.id.productOverviewWalletActionsCard
                            cardElevation = 0f

                            constraintLayout {
                                id = R.id.productOverviewActionsCl

                                walletPayBillBtn = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_ProductOverviewWalletAction
                                ) {

                                    // Each action button gets its own factory bound to itself, so
                                    // text set on the button later passes through that factory.
                                    setSpannableFactory(TextAnnotationSpannableFactory(this))

                                    // Layer 0 is the round background and layer 1 a
                                    // StateListDrawable. The locked glyph matches only when the
                                    // button is neither enabled nor activated, and the empty set
                                    // catches every other state. For example, a BadState makes pay
                                    // bill disabled and not activated, so it shows the lock.
                                    icon = LayerDrawable(
                                        arrayOf<Drawable>(
                                            AppCompatResources.getDrawable(
                                                context,
                                                R.drawable.product_overview_icon_bg
                                            )!!,
                                            StateListDrawable().apply {
                                                addState(
                                                    intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                                                )
                                                addState(
                                                    intArrayOf(),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_pay_bill)!!
                                                )
                                            }
                                        )
                                    ).apply {
                                        // Shrinks the glyph layer 7dp inside the background on
                                        // every side, so the background shows as a ring around it.
                                        setLayerInset(1, dip(7), dip(7), dip(7), dip(7))
                                    }

                                    // With SRC_ATOP the button's icon tint recolours only the
                                    // pixels the icon already draws, keeping its transparent
                                    // areas.
                                    iconTintMode = PorterDuff.Mode.SRC_ATOP
                                    setText(R.string.product_overview_wallet_button_pay_bill)
                                    id = R.id.productOverviewWalletPayBillBtn
                                    uiEvent = WalletNavEvent(product, WebViewNavItemType.BILLS)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                // ConstraintSet.clone needs an id on every child of the layout,
                                // hence the generated id on each divider.
                                customView<DividerView> {
                                    id = View.generateViewId()
                                    layoutParams = constraintLayoutParams(height = dip(1))
                                }

                                // Same construction as pay bill. updateWalletActions sets enabled
                                // to spent > 0 and activated to the opposite, so with nothing
                                // spent the button is disabled but activated and keeps its normal
                                // glyph instead of the lock.
                                walletAdditionalPaymentBtn = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_ProductOverviewWalletAction
                                ) {

                                    setSpannableFactory(TextAnnotationSpannableFactory(this))

                                    icon = LayerDrawable(
                                        arrayOf<Drawable>(
                                            AppCompatResources.getDrawable(
                                                context,
                                                R.drawable.product_overview_icon_bg
                                            )!!,
                                            StateListDrawable().apply {
                                                addState(
                                                    intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                                                )
                                                addState(
                                                    intArrayOf(),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_additional_payment)!!
                                                )
                                            }
                                        )
                                    ).apply {
                                        setLayerInset(1, dip(7), dip(7), dip(7), dip(7))
                                    }

                                    iconTintMode = PorterDuff.Mode.SRC_ATOP
                                    setText(R.string.product_overview_wallet_button_additional_payment)
                                    id = R.id.productOverviewWalletAdditionalPaymentBtn
                                    uiEvent = WalletNavEvent(product, WebViewNavItemType.ADDITIONAL_PAYMENT)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                customView<DividerView> {
                                    id = View.generateViewId()
                                    layoutParams = constraintLayoutParams(height = dip(1))
                                }

                                // Same construction as the other actions. updateWalletActions
                                // never changes its enabled state, so it keeps the default state
                                // and its normal glyph.
                                walletStatementsBtn = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_ProductOverviewWalletAction
                                ) {

                                    setSpannableFactory(TextAnnotationSpannableFactory(this))

                                    icon = LayerDrawable(
                                        arrayOf<Drawable>(
                                            AppCompatResources.getDrawable(
                                                context,
                                                R.drawable.product_overview_icon_bg
                                            )!!,
                                            StateListDrawable().apply {
                                                addState(
                                                    intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                                                )
                                                addState(
                                                    intArrayOf(),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_statements)!!
                                                )
                                            }
                                        )
                                    ).apply {
                                        setLayerInset(1, dip(7), dip(7), dip(7), dip(7))
                                    }

                                    iconTintMode = PorterDuff.Mode.SRC_ATOP
                                    setText(R.string.product_overview_wallet_button_statements)
                                    id = R.id.productOverviewWalletStatementsBtn
                                    uiEvent = WalletNavEvent(product, WebViewNavItemType.STATEMENTS)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                customView<DividerView> {
                                    id = View.generateViewId()
                                    layoutParams = constraintLayoutParams(height = dip(1))
                                }

                                // Last entry of the stacked list. Like statements, its enabled
                                // state is not changed by the update methods.
                                walletRecentActivityBtn = ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_ProductOverviewWalletAction
                                ) {

                                    setSpannableFactory(TextAnnotationSpannableFactory(this))

                                    icon = LayerDrawable(
                                        arrayOf<Drawable>(
                                            AppCompatResources.getDrawable(
                                                context,
                                                R.drawable.product_overview_icon_bg
                                            )!!,
                                            StateListDrawable().apply {
                                                addState(
                                                    intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                                                )
                                                addState(
                                                    intArrayOf(),
                                                    AppCompatResources.getDrawable(context, R.drawable.ic_wallet_recent_activity)!!
                                                )
                                            }
                                        )
                                    ).apply {
                                        setLayerInset(1, dip(7), dip(7), dip(7), dip(7))
                                    }

                                    iconTintMode = PorterDuff.Mode.SRC_ATOP
                                    setText(R.string.product_overview_wallet_button_recent_activity)
                                    id = R.id.productOverviewWalletRecentActivityBtn
                                    uiEvent = WalletNavEvent(product, WebViewNavItemType.RECENT_ACTIVITIES)
                                }.lparams(width = matchConstraint, height = wrapContent)

                                // Stacks the action buttons and their dividers vertically
                                _ConstraintSet().apply {
                                    // Cloned only after the four buttons and three dividers exist,
                                    // and before the animation is added, so the animation is not
                                    // part of this stack.
                                    clone(this@constraintLayout)
                                    // A lazy sequence in child order: pay bill, divider,
                                    // additional payment, divider, statements, divider, recent
                                    // activity. It is re-read by both first() and windowed, which
                                    // is fine while the children do not change.
                                    val listViews = this@constraintLayout.children
                                        .filter { it is MaterialButton || it is DividerView }
                                    // The first entry is pinned to the top of the card. first()
                                    // would throw on an empty sequence, but all seven views are
                                    // always present here.
                                    listViews.first().connect(
                                        TOPS of parentId,
                                        HORIZONTAL of parentId
                                    )
                                    // windowed(2) yields six overlapping pairs, such as (pay bill,
                                    // divider) and then (divider, additional payment), and each
                                    // later view is hung below the earlier one to form a single
                                    // column.
                                    for (adjacent in listViews.windowed(2)) {
                                        adjacent[1].connect(
                                            TOP to BOTTOM of adjacent[0],
                                            HORIZONTAL of parentId
                                        )
                                    }
                                    // Runs after the horizontal connects, so the 24dp start margin
                                    // is kept on each divider and the lines are indented from the
                                    // card's start edge.
                                    this@constraintLayout.children
                                        .filterIsInstance<DividerView>()
                                        .forEach { divider ->
                                            setMargin(divider.id, START, divider.dip(24))
                                        }
                                    applyTo(this@constraintLayout)
                                }

                                // Loops forever from creation. Only its visibility is changed
                                // later: updateWalletActions hides it for BadState and shows it
                                // otherwise.
                                walletPayBillAnimation = customView<LottieAnimationView> {
                                    id = R.id.productOverviewWalletPayBillAnimation
                                    setAnimation(R.raw.lottie_wallet_pay_bill)
                                    repeatCount = LottieDrawable.INFINITE
                                    playAnimation()
                                }.lparams(width = dip(77), height = dip(67))

                                // Needs its own set because the animation was added after the
                                // stacking set was cloned; it is centred on the pay bill button
                                // and kept 16dp from the card end, so it overlaps that button.
                                _ConstraintSet().apply {
                                    clone(this@constraintLayout)
                                    walletPayBillAnimation.connect(
                                        VERTICAL of walletPayBillBtn,
                                        ENDS of parentId margin dip(16)
                                    )
                                    applyTo(this@constraintLayout)
                                }
                            }.lparams(width = matchParent, height = wrapContent)
                        }.also { AnkoInternals.addView(this, it) }
                            .lparams(width = matchConstraint, height = wrapContent)

                        // The scroll content begins toolbarHeight below the frame top, so
                        // subtracting it places the guideline 410dp from the top of the screen
                        // area. At density 2 with toolbarHeight 160 px, that is 820 - 160 = 660 px
                        // into the content.
                        val balanceGuideBegin = dip(410) - toolbarHeight
                        val balanceGuideline = ankoView({ Guideline(it) }, 0) {
                            id = R.id.productOverviewBalanceGuideline
                        }.lparams {
                            orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                            guideBegin = balanceGuideBegin
                        }

                        // A zero-height flexible space. It is the bottom anchor of the balance
                        // chain and the head of the card chain, so it separates the balance
                        // figures from the cards.
                        val middleSpace = space {
                            id = R.id.productOverviewMiddleFlexSpace
                        }.lparams(width = wrapContent, height = matchConstraint)

                        // Lays out the balance area and the card stack in one pass over the scroll
                        // view's inner layout.
                        _ConstraintSet().apply {
                            clone(this@constraintLayout)

                            // Spreads the available amount and the spent amount between the parent
                            // top and the middle space. connect returns the view, so the available
                            // amount is also centred on its description in the same expression.
                            chain(
                                arrayOf<View>(
                                    availableAmountTv.connect(HORIZONTAL of availableDescTv),
                                    spentAmountTv
                                ).map { it.id }.toIntArray(),
                                TOP of parentId,
                                BOTTOM of middleSpace,
                                CHAIN_SPREAD,
                                null
                            )

                            // The description hangs 2dp above the amount and is not part of the
                            // chain, so it moves with the amount.
                            availableDescTv.connect(
                                HORIZONTAL of parentId,
                                BOTTOM to TOP of availableAmountTv margin dip(2)
                            )

                            // The pending row sits 4dp below the available amount, centred under
                            // it.
                            pendingLinearLayout.connect(
                                HORIZONTAL of availableAmountTv,
                                TOP to BOTTOM of availableAmountTv margin dip(4)
                            )

                            // With a bias of 0.25 the spent label sits a quarter of the way
                            // across, and 0.75 puts the limit label three quarters across, giving
                            // two columns.
                            spentDescTv.connect(BOTTOM to TOP of spentAmountTv margin dip(2))
                                .center(START of parentId, END of parentId, 0.25f)

                            limitDescTv.connect(BOTTOM to TOP of limitAmountTv margin dip(2))
                                .center(START of parentId, END of parentId, 0.75f)

                            // The spent amount takes its vertical position from the chain and its
                            // horizontal centre from its label.
                            spentAmountTv.connect(HORIZONTAL of spentDescTv)

                            // The limit amount is not in the chain. Its baseline is tied to the
                            // spent amount, so both figures share one text line, and its label
                            // hangs 2dp above it.
                            limitAmountTv.connect(
                                HORIZONTAL of limitDescTv,
                                BASELINES of spentAmountTv
                            )

                            // The head's vertical bias of 1 is the bias a packed chain uses, so
                            // any slack in the chain is placed before the cards. The four views
                            // are packed between the guideline and the bottom of the scroll
                            // content.
                            val stackViews = arrayOf<View>(
                                middleSpace.also { setVerticalBias(it.id, 1f) },
                                accountInfoCard,
                                paymentScheduleCardView,
                                walletActionsCard
                            )
                            chain(
                                stackViews.map { it.id }.toIntArray(),
                                BOTTOM of balanceGuideline,
                                BOTTOM of parentId,
                                CHAIN_PACKED,
                                null
                            )

                            // Gives every stacked view 12dp side margins. The wallet actions card
                            // is then overridden below to run edge to edge.
                            for (view in stackViews) {
                                view.connect(HORIZONTAL of parentId margin view.dip(12))
                            }

                            // Leaves 8dp between the account info card and the schedule card.
                            setMargin(accountInfoCard.id, BOTTOM, dip(8))

                            setMargin(walletActionsCard.id, START, 0)
                            setMargin(walletActionsCard.id, END, 0)
                            setMargin(walletActionsCard.id, TOP, walletActionsCard.dip(24))
                            // A 24dp gap above the wallet actions card, and a bottom gap equal to
                            // the bottomNavHeight dimension so the last action is not covered by
                            // content of that height.
                            setMargin(walletActionsCard.id, BOTTOM, walletActionsCard.dimen(R.dimen.bottomNavHeight))

                            applyTo(this@constraintLayout)
                        }
                    }

                    // Gives the toolbar a 4dp elevation whenever the content is scrolled off the
                    // top, and removes it at scrollY 0. distinctUntilChanged skips repeated
                    // offsets, and the subscription is disposed on detach.
                    scrollChangeEvents()
                        .map { it.scrollY }
                        .distinctUntilChanged()
                        .`as`(AutoDispose.autoDisposable<Int>(detaches().take(1).ignoreElements()))
                        .subscribe { scrollY: Int ->
                            toolbar.elevation = when {
                                scrollY > 0 -> toolbar.dip(4).toFloat()
                                else -> 0f
                            }
                        }

                }.lparams(width = matchParent, height = matchParent) {
                    // Offsets the scroll view by the toolbar height. Because it is added after the
                    // toolbar, it would otherwise draw over it.
                    topMargin = toolbarHeight
                }

                // Starts GONE and is shown by setupViewState for every state but CONTENT. It uses
                // the same top margin, so the toolbar stays visible.
                placeHolderView = frameLayout {
                    id = R.id.productOverviewPlaceholderView
                    visibility = View.GONE
                    backgroundColorResource = android.R.color.transparent

                    loadingIndicator = customView<AVLoadingIndicatorView> {
                        id = R.id.productOverviewLoadingIndicator
                        visibility = View.GONE
                        setIndicator("BallPulseIndicator")
                        setIndicatorColor(colorAttr(R.attr.colorOnSurface))
                        layoutParams = FrameLayout.LayoutParams(dip(50), dip(50), Gravity.CENTER)
                    }
                    // Builds the empty state inside this placeholder frame; setupViewState shows
                    // or hides its container and action button.
                    emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this))
                }.lparams(width = matchParent, height = matchParent) {
                    topMargin = toolbarHeight
                }
            }
        }
    }

    /**
     * Looks for the first child of the first ActionMenuView and, if one exists, tracks single taps
     * on it. The event sent is that view's uiEvent, or the toolbar's when the view has none;
     * nothing is sent when both are null.
     */
    private fun MaterialToolbar.setMenuOpenEventTracker(): MaterialToolbar {
        children.filterIsInstance<ActionMenuView>().firstOrNull()?.children?.firstOrNull()?.let { menuView ->
            val gestureDetector = GestureDetectorCompat(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        (menuView.uiEvent ?: this@setMenuOpenEventTracker.uiEvent)?.let { uiEvents.accept(it) }
                        // Returning false, as the default onDown also does, keeps the detector
                        // from consuming the touch, so the menu view still handles the tap and
                        // opens normally.
                        return false
                    }
                }
            )
            menuView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        }
        return this
    }

    /**
     * LOADING shows the placeholder with the spinner. CONTENT shows only the scroll view.
     * EMPTY_STATE and ERROR_STATE show the empty state, with its action button only for
     * ERROR_STATE. Any other value leaves every view as it was.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                contentScrollView.visibility = View.GONE
                placeHolderView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.VISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }
            ViewState.CONTENT -> {
                contentScrollView.visibility = View.VISIBLE
                placeHolderView.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }
            ViewState.EMPTY_STATE, ViewState.ERROR_STATE -> {
                contentScrollView.visibility = View.GONE
                placeHolderView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.GONE
                with(emptyStateViewUI) {
                    emptyStateViewContainer.visibility = View.VISIBLE
                    actionButton.visibility = if (viewState == ViewState.ERROR_STATE) View.VISIBLE else View.GONE
                }
            }
            else -> {
            }
        }
    }

    /**
     * The order matters: the flag is reset first, so a false value set by setAccountInfoOverdue
     * lasts at most until the next call here; the other steps then rebuild each section from the
     * same state.
     */
    override fun updateAccountUiState(accountUiState: AccountUiState) {
        resetProductState()
        updateBalance(accountUiState = accountUiState)
        updateAccountInfo(accountUiState)
        updatePaymentSchedule(accountUiState = accountUiState)
        updateWalletActions(accountUiState = accountUiState)
    }

    /**
     * Allows the notification info card to be shown again.
     */
    private fun resetProductState() {
        canShowNotificationInfoCard = true
    }

    /**
     * Fills the three figures and the pending line, then sets enabled flags from whether the state
     * is a GoodState, which drives the container tint and the balance group.
     */
    private fun updateBalance(accountUiState: AccountUiState) {

        val balance = accountUiState.balance

        val isGood = accountUiState is GoodState

        availableDescTv.textResource =
            if (isGood) R.string.product_overview_balance_title_good else R.string.product_overview_balance_title_bad
        availableAmountTv.text = balance.available.toDollarString()

        // A negative spent value is shown as zero, so a spent of -12.5 is formatted from 0.0; the
        // limit and available amounts are shown as given.
        spentAmountTv.text = (balance.spent.takeUnless { it < 0 } ?: 0.0).toDollarString()

        limitAmountTv.text = balance.creditLimit.toDollarString()

        // A pending text exists only for a positive authorised amount; for zero or less the text
        // is null and the info button becomes INVISIBLE, keeping its space.
        pendingTV.text =
            balance.authorised.takeIf { it > 0 }?.let {
                ZipApp.context.getString(R.string.product_overview_pending_amount, balance.authorised.toDollarString())
            }
        pendingInfoIcon.visibility = if (pendingTV.text.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
        productOverviewContainer.isEnabled = isGood
        balanceGroup.isEnabled = isGood
    }

    /**
     * The given state is not read: the account info card is always hidden and the notification
     * flag cleared.
     */
    override fun setAccountInfoOverdue(accountUiState: Overdue) {
        accountInfoCard.visibility = View.GONE

        // Don't show notification card for overdue.
        canShowNotificationInfoCard = false
    }

    /**
     * Works from two flags, isOverdue and hasBalance (spent > 0). A failed schedule request hides
     * the card and stops. Overdue shows the arrears amount and the pay button; no balance shows
     * placeholder text; otherwise the upcoming payment text and frequency are shown.
     */
    private fun updatePaymentSchedule(accountUiState: AccountUiState) {

        if (accountUiState is HasSchedule && accountUiState.scheduleResult is ApiError) {
            paymentScheduleCardView.visibility = View.GONE
            return
        }

        val isOverdue = accountUiState is Overdue
        val hasBalance = accountUiState.balance.spent > 0

        paymentScheduleCardView.visibility = View.VISIBLE
        paymentScheduleTitleTv.textResource =
            if (isOverdue) R.string.product_overview_schedule_title_overdue else R.string.product_overview_schedule_title_next
        paymentScheduleTitleTv.isEnabled = hasBalance
        paymentSchedulePrimaryTv.isEnabled = hasBalance || isOverdue
        // Chooses the style from the enabled flag set just above: Title5Bold when there is a
        // balance or the account is overdue, Headline for the no-balance text.
        paymentSchedulePrimaryTv.style = when {
            paymentSchedulePrimaryTv.isEnabled -> Title5Bold
            else -> Headline
        }

        val primaryString = when {
            isOverdue -> paymentSchedulePrimaryTv.context.getString(
                R.string.product_overview_schedule_primary_overdue_format,
                (accountUiState as Overdue).arrears.balance.toDollarString()
            )
            !hasBalance -> paymentSchedulePrimaryTv.context.getString(R.string.product_overview_schedule_primary_no_balance)
            else -> (accountUiState as? HasSchedule)?.getUpcomingPaymentString(R.array.product_overview_schedule_formats)
                ?: run {
                    paymentScheduleCardView.visibility = View.GONE
                    return
                }
        }
        paymentSchedulePrimaryTv.text = primaryString

        // The HasSchedule cast cannot fail here: with a balance and no overdue, the primary text
        // branch has already returned for any other state. When isRecurringOnce is true,
        // takeUnless yields null and ONCE is shown instead of the stored frequency. With no
        // balance and not overdue, the text is null.
        val secondaryString =
            if (isOverdue) paymentScheduleSecondaryTv.context.getString(R.string.product_overview_schedule_secondary_overdue)
            else if (hasBalance) paymentScheduleSecondaryTv.context.getString(
                R.string.product_overview_schedule_secondary_frequency_format,
                (
                    (accountUiState as HasSchedule).scheduleResult.data!!.frequency.takeUnless {
                        accountUiState.isRecurringOnce!!
                    } ?: RepaymentSchedule.Frequency.ONCE
                    ).displayName
            ) else null
        paymentScheduleSecondaryTv.text = secondaryString
        // Visibility follows hasBalance only, so an Overdue state with spent at zero keeps the
        // overdue text set but hidden.
        paymentScheduleSecondaryTv.visibility = if (hasBalance) View.VISIBLE else View.GONE
        paymentScheduleIconIv.isEnabled = hasBalance
        paymentScheduleIconIv.setImageResource(
            if (isOverdue) R.drawable.ic_account_info_bad else R.drawable.ic_calendar
        )
        // The overdue icon keeps its own colours; otherwise the tint is grey or the product colour
        // according to the icon's enabled flag, which follows hasBalance.
        paymentScheduleIconIv.imageTintList =
            if (isOverdue) null else paymentScheduleIconTint
        paymentSchedulePayOverdueBtn.visibility = if (isOverdue) View.VISIBLE else View.GONE

        // The change-text, Body1 and colour-resource variant is used with a balance or when
        // overdue; the no-balance text uses Body1Medium in colorPrimary.
        paymentScheduleChangeBtn.textResource =
            if (hasBalance || isOverdue) R.string.product_overview_schedule_button_change
            else R.string.product_overview_schedule_button_no_balance

        paymentScheduleChangeBtn.style =
            if (hasBalance || isOverdue) Body1 else Body1Medium

        paymentScheduleChangeBtn.setTextColor(
            if (hasBalance || isOverdue) AppCompatResources.getColorStateList(
                paymentScheduleChangeBtn.context,
                R.color.product_overview_text_btn_change_schedule
            ) else
                ColorStateList.valueOf(paymentScheduleChangeBtn.colorAttr(R.attr.colorPrimary))
        )

        // Clickable only with a balance and no overdue, so an overdue state shows the change label
        // but disabled.
        paymentScheduleChangeBtn.isEnabled = hasBalance && !isOverdue

        paymentScheduleChangeBtn.uiEvent = WalletNavEvent(
            product,
            WebViewNavItemType.SCHEDULED_PAYMENTS
        )
    }

    /**
     * Only pay bill and additional payment change here, and statements and recent activity keep
     * their state. Pay bill is enabled for GoodState only and gets a second text line for bad
     * states.
     */
    private fun updateWalletActions(accountUiState: AccountUiState) {

        walletPayBillBtn.isEnabled = accountUiState is GoodState
        walletPayBillBtn.text =
            accountUiState.spannedButtonText(R.string.product_overview_wallet_button_pay_bill)

        walletAdditionalPaymentBtn.isEnabled = accountUiState.balance.spent > 0
        // Activated is the opposite of enabled, so a zero spent shows a disabled button with its
        // normal glyph rather than the lock (see the icon's state list).
        walletAdditionalPaymentBtn.isActivated = !(accountUiState.balance.spent > 0)

        // The animation is hidden for any BadState but keeps its space, because INVISIBLE still
        // lays it out.
        walletPayBillAnimation.visibility = if (accountUiState is BadState) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Returns the base label for good states. For Locked or Overdue it appends a newline and a
     * second styled line chosen by subtype. The secondary string resources must carry markup,
     * because getText returns a plain String for unstyled text and the cast would then throw.
     */
    private fun AccountUiState.spannedButtonText(baseTextResource: Int): SpannedString {
        val spannable = SpannableStringBuilder().apply {
            append(ZipApp.context.getString(baseTextResource))
            if (this@spannedButtonText is BadState) {
                append("\n")
                val secondaryTextResource = when (this@spannedButtonText) {
                    is Locked -> R.string.product_overview_wallet_button_secondary_locked
                    is Overdue -> R.string.product_overview_wallet_button_secondary_overdue
                }
                append(ZipApp.context.getText(secondaryTextResource) as SpannedString)
            }
        }
        // Copies the builder into an immutable SpannedString, which is then set as the button
        // text.
        return SpannedString(spannable)
    }
}
