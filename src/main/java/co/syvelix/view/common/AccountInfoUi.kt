/*
 * Builds and updates an account status card. An implementing class supplies the product, the view
 * slots and the uiEvents relay. It calls accountInfoCard once to build the card and fill those
 * slots, then calls updateAccountInfo whenever the account state changes. Each state goes to one
 * setter, which picks the icon, the two text lines, whether the menu and the divider-plus-button
 * row show, and which event the card carries. The setters read the slots directly, so they only
 * work after the builder has assigned them.
 */
package co.syvelix.view.common

import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.Group

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Account.CreditLimitIncreaseStatus.APPROVED
import co.syvelix.data.model.service.wallet.Account.CreditLimitIncreaseStatus.IN_PROGRESS
import co.syvelix.data.model.service.wallet.Account.CreditLimitIncreaseStatus.NOT_STARTED
import co.syvelix.data.model.service.wallet.Account.CreditLimitIncreaseStatus.SUBMITTED
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.util.setAutoSizeMinPercent
import co.syvelix.util.setIconResource
import co.syvelix.view.common.theme.Body1Bold
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.custom._Group
import co.syvelix.view.common.widgets.custom._MaterialCardView
import co.syvelix.view.settings.constraintLayoutParams

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.jakewharton.rxbinding3.appcompat.itemClicks
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

interface AccountInfoUi: UiEventSource {
    /**
     * Used for the tracking account name, the dismiss event and the CLI and wallet events;
     * setAccountInfoLocked takes its own product argument instead.
     */
    val product: ProductType

    /**
     * Written by accountInfoCard and read by every setter, so it must be assignable before any
     * update runs.
     */
    var accountInfoCard: MaterialCardView
    var accountInfoIconIv: ImageView
    var accountInfoPrimaryTv: TextView
    var accountInfoSecondaryTv: TextView
    var accountInfoMenuBtn: MaterialButton
    var accountInfoDivider: View
    var accountInfoBottomTxtBtn: MaterialButton
    var accountInfoBottomGroup: Group

    /**
     * Creates the card and its inner constraint layout, stores each child in its slot as it is
     * built, adds the card to the receiver and returns it. Theme fold example: themes (0, A, B)
     * drop the 0 and give ContextThemeWrapper(ContextThemeWrapper(parentContext, A), B), so B's
     * attributes override A's.
     */
    fun ViewManager.accountInfoCard(
        vararg themes: Int,
        init: MaterialCardView.() -> Unit = {}
    ): MaterialCardView {
        // Wrap the parent context with every non-zero theme, in order
        val themedContext = themes.filter { it != 0 }
            .fold(AnkoInternals.getContext(this)) { context, theme -> ContextThemeWrapper(context, theme) }
        val card = _MaterialCardView(themedContext).apply {
            id = R.id.accountInfoCard
            // Assigned before init runs, so the caller's init block can already reach the card
            // through the slot.
            this@AccountInfoUi.accountInfoCard = this
            isClickable = true
            // Runs before any child is added, so init can change card attributes but finds no
            // child views yet.
            init.invoke(this)

            ankoView({ ctx -> _ConstraintLayout(ctx) }, 0) {
                id = R.id.accountInfoCl

                accountInfoIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.accountInfoIcon
                    // Default icon matching the NOT_STARTED content, shown until a setter replaces
                    // it.
                    setImageResource(R.drawable.ic_account_info_good)
                }.lparams(dip(29), dip(29)) {}

                accountInfoPrimaryTv = ankoView({ ctx -> Body1Bold.textViewFactory(ctx) }, 0) {
                    id = R.id.accountInfoTitleTv
                    maxLines = 1
                    // Kept to one line, and the text may shrink to 75% of its size instead of
                    // wrapping.
                    setAutoSizeMinPercent(0.75f)
                    topPadding = dip(16)
                    bottomPadding = dip(4)
                    setText(R.string.cli_available_primary)
                }.lparams(matchConstraint, wrapContent) {}

                accountInfoSecondaryTv = ankoView({ ctx -> Body2.textViewFactory(ctx) }, 0) {
                    id = R.id.accountInfoMessageTv
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.text_on_background_emphasis_high))
                    maxLines = 1
                    setAutoSizeMinPercent(0.75f)
                    bottomPadding = dip(16)
                    setText(R.string.cli_available_secondary)
                }.lparams(matchConstraint, wrapContent) {}

                accountInfoMenuBtn = ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
                ) {
                    id = R.id.accountInfoMenuBtn
                    iconTint = AppCompatResources.getColorStateList(context, R.color.text_on_surface_emphasis_high)
                    // Even 12dp padding on all sides widens the touch area around the icon.
                    dip(12).let { padding -> setPadding(padding, padding, padding, padding) }
                    // Popup anchored to this button, with a single dismiss entry.
                    val dismissMenu = PopupMenu(context, this)
                    dismissMenu.menu.add(R.string.product_tile_menu_dismiss)
                    clicks()
                        .doOnNext {
                            // The menu opens as a side effect, before the tap is turned into a
                            // tracking event.
                            dismissMenu.show()
                        }
                        .map {
                            TrackingUiEvent(
                                funnel = "cli",
                                label = "cli_tile_dots",
                                account = product.trackingName
                            )
                        }
                        .`as`(AutoDispose.autoDisposable(detaches().take(1).ignoreElements()))
                        .subscribe {
                            // Forwarded to the shared relay; both subscriptions on this button end
                            // when it is first detached.
                            uiEvents.accept(it)
                        }

                    // Any menu item tap becomes a dismiss event for this product. With only one
                    // item, there is no need to check which one was chosen.
                    dismissMenu.itemClicks()
                        .map {
                            AccountCardDismissEvent(product)
                        }
                        .`as`(AutoDispose.autoDisposable(detaches().take(1).ignoreElements()))
                        .subscribe {
                            uiEvents.accept(it)
                        }
                    setIconResource(R.drawable.ic_more_horiz)
                }.lparams(wrapContent, wrapContent) {}

                // Divider and bottom button are shown or hidden together through this group
                accountInfoBottomGroup = _Group(this).apply {
                    id = View.generateViewId()
                    // Starts hidden; setAccountInfoLocked is the only place that can show it, and
                    // the other setters hide it again.
                    visibility = View.GONE

                    // One-pixel-high divider that appears and disappears with the bottom button
                    // through the group.
                    accountInfoDivider = customView<DividerView> {
                        id = View.generateViewId()
                        layoutParams = constraintLayoutParams(height = dip(1))
                        id = R.id.dividerView
                    }.lparams(matchConstraint, dip(1)) {}

                    accountInfoBottomTxtBtn = ankoView(
                        AnkoMaterialComponents.MATERIAL_BUTTON,
                        R.style.WidgetOverlay_Zip_Button_Text_Square
                    ) {
                        id = R.id.accountInfoBottomTextButton
                        textColorResource = R.color.zipActiveBlue
                        isAllCaps = false
                    }.lparams(matchConstraint, wrapContent) {}
                }

                // Cloned after every child is added, so all child ids exist before the constraints
                // are rewritten.
                val constraintSet = _ConstraintSet()
                constraintSet.clone(this)
                with(constraintSet) {
                    // Icon aligned with the top of the primary text, 16dp from the parent start
                    accountInfoIconIv.connect(
                        TOPS of accountInfoPrimaryTv margin dip(16),
                        STARTS of parentId margin dip(16)
                    )
                    // Menu button in the top end corner
                    accountInfoMenuBtn.connect(
                        TOPS of parentId,
                        ENDS of parentId
                    )

                    // Texts, divider and bottom button form a packed vertical chain
                    val textViews = arrayOf(accountInfoPrimaryTv, accountInfoSecondaryTv)
                    // Packed chain of four views. While the group is GONE, the divider and button
                    // drop out and the two texts stay packed together between parent top and
                    // bottom.
                    val chainViews = arrayOf(*textViews, accountInfoDivider, accountInfoBottomTxtBtn)
                    chain(
                        chainViews.map { it.id }.toIntArray(),
                        TOP of parentId,
                        BOTTOM of parentId,
                        CHAIN_PACKED,
                        null
                    )
                    // Constrain each text's start -> accountInfoIconIv.end and end -> parent end, margin 16 dip
                    textViews.forEach { textView ->
                        textView.connect(
                            START to END of accountInfoIconIv margin dip(16),
                            ENDS of parentId margin dip(16)
                        )
                    }

                    // DividerView full width between margins
                    accountInfoDivider.connect(
                        HORIZONTAL of parentId margin dip(16)
                    )

                    // Constrain accountInfoBottomTxtBtn horizontally in the center
                    accountInfoBottomTxtBtn.connect(
                        HORIZONTAL of parentId
                    )
                }
                // Without this call the connections above never reach the layout and the children
                // keep default positions.
                constraintSet.applyTo(this)
            }.lparams(matchParent, wrapContent) {}
        }
        // Added to the parent only after the whole subtree and its constraints are built.
        AnkoInternals.addView(this, card)
        return card
    }

    /**
     * Maps a credit limit increase status to card content. Example: SUBMITTED and IN_PROGRESS both
     * show the submitted icon and texts with the menu hidden. Any status not listed hides the
     * whole card and returns before the card event is set.
     */
    fun setAccountInfoCli(cliStatus: Account.CreditLimitIncreaseStatus) {

        // Reset first, because a locked state may have left the bottom row visible.
        accountInfoBottomGroup.visibility = View.GONE
        // The dismiss menu is offered only before an increase has started.
        accountInfoMenuBtn.visibility = if (cliStatus == NOT_STARTED) View.VISIBLE else View.GONE

        when (cliStatus) {
            NOT_STARTED -> {
                accountInfoIconIv.setImageResource(R.drawable.ic_account_info_good)
                accountInfoPrimaryTv.textResource = R.string.cli_available_primary
                accountInfoSecondaryTv.textResource = R.string.cli_available_secondary
            }
            SUBMITTED, IN_PROGRESS -> {
                accountInfoIconIv.setImageResource(R.drawable.ic_cli_submitted)
                accountInfoPrimaryTv.textResource = R.string.cli_submitted_primary
                accountInfoSecondaryTv.textResource = R.string.cli_submitted_secondary
            }
            APPROVED -> {
                accountInfoIconIv.setImageResource(R.drawable.ic_cli_approved)
                accountInfoPrimaryTv.textResource = R.string.cli_approved_primary
                accountInfoSecondaryTv.textResource = R.string.cli_approved_secondary
            }
            else -> {
                accountInfoCard.visibility = View.GONE
                return
            }
        }
        accountInfoCard.run {
            visibility = View.VISIBLE
            // Every status that reaches this point gives the card the same CliNavEvent for this
            // product.
            uiEvent = CliNavEvent(product)
        }
    }

    /**
     * The product parameter shadows the interface property, so the label comes from the caller's
     * argument. canUnlock controls three things together: the secondary text, whether the bottom
     * row shows, and the card's event.
     */
    fun setAccountInfoLocked(accountUiState: Locked, product: ProductType) {
        accountInfoCard.visibility = View.VISIBLE
        accountInfoMenuBtn.visibility = View.GONE

        // The locked message is formatted with the product's label string.
        accountInfoPrimaryTv.text =
            ZipApp.context.getString(R.string.account_info_locked_primary, ZipApp.context.getString(product.labelRes))
        accountInfoSecondaryTv.textResource =
            if (accountUiState.canUnlock) { R.string.account_info_locked_secondary_unlock_eligible } else { R.string.account_info_locked_secondary }
        accountInfoIconIv.setImageResource(R.drawable.ic_lock)

        // Example: with canUnlock false, the divider and button vanish and the chain keeps only
        // the two texts.
        accountInfoBottomGroup.visibility = if (accountUiState.canUnlock) { View.VISIBLE } else { View.GONE }
        accountInfoBottomTxtBtn.textResource = R.string.account_info_locked_verify_identity

        // Set whatever canUnlock is; while the group is GONE the button cannot be tapped, so the
        // event has no effect.
        accountInfoBottomTxtBtn.uiEvent = OCRWebFragmentNavEvent(accountUiState.account)
        // Eligible accounts go to the same event as the bottom button; others get the customer
        // service event.
        accountInfoCard.uiEvent =
            if (accountUiState.canUnlock) { OCRWebFragmentNavEvent(accountUiState.account) } else { DialCustomerServiceNavEvent(accountUiState.account) }
    }

    /**
     * Always shows the card, with the menu and bottom row hidden.
     */
    fun setAccountInfoOverdue(accountUiState: Overdue) {
        accountInfoBottomGroup.visibility = View.GONE
        accountInfoCard.visibility = View.VISIBLE
        accountInfoMenuBtn.visibility = View.GONE

        // The arrears balance, as a dollar string, is inserted into the primary text.
        accountInfoPrimaryTv.text =
            ZipApp.context.getString(R.string.account_info_overdue_primary, accountUiState.arrears.balance.toDollarString())
        accountInfoSecondaryTv.textResource = R.string.account_info_overdue_secondary
        accountInfoIconIv.setImageResource(R.drawable.ic_account_info_bad)

        // The card carries a wallet event with the ADDITIONAL_PAYMENT item for this product.
        accountInfoCard.uiEvent = WalletNavEvent(product, WebViewNavItemType.ADDITIONAL_PAYMENT)
    }

    /**
     * Entry point for state changes. Each handled state type goes to its own setter, and a Locked
     * state passes the interface's product along explicitly.
     */
    fun updateAccountInfo(accountUiState: AccountUiState) {
        when (accountUiState) {
            is GoodState -> setAccountInfoCli(accountUiState.cliStatus)
            is Locked -> setAccountInfoLocked(accountUiState, product)
            is Overdue -> setAccountInfoOverdue(accountUiState)
        }
    }
}
