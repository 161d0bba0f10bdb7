/*
 * Builds a notification tile out of a title, a subtitle and an icon, and fills it in for the
 * current notification state. The layout is created in code with Anko and ConstraintLayout.
 * notificationInfoCard must run first because it creates the views and assigns them to the four
 * view properties. setupNotificationStateUi then reads those same properties to set the text, icon
 * and click event. Calling the setup method before the card exists would touch views that were
 * never assigned.
 */
package co.syvelix.view.tapandzip.widget

import android.content.Context
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.util.spanText
import co.syvelix.view.common.DialCustomerServiceNavEvent
import co.syvelix.view.common.GooglePayNavEvent
import co.syvelix.view.common.OCRWebFragmentNavEvent
import co.syvelix.view.common.TapAndZipOnboardingEvent
import co.syvelix.view.common.UiEventSource
import co.syvelix.view.common.UiEventTrackingModel
import co.syvelix.view.common.WalletNavEvent
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.toDollarString
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.tapandzip.management.TapAndZipNotificationState

import cz.alrenex.ankoconstraintlayout.constraintLayout
import cz.alrenex.ankoconstraintlayout.constraintSet

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageDrawable
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.topPadding

/**
 * Implementers provide the storage for the four view properties; the default methods below only
 * assign and read them.
 */
interface TapAndZipNotificationUi : UiEventSource {

    /**
     * Root of the tile; its uiEvent is replaced on every setup call and decides what a tap on the
     * tile does.
     */
    var statusNotificationCard: ConstraintLayout
    var statusNotificationTitleTv: TextView
    var statusNotificationSubtitleTv: TextView
    var statusNotificationIconIv: ImageView

    /**
     * Themes are applied in array order and zero entries are skipped, so [A, 0, B] becomes
     * ContextThemeWrapper(ContextThemeWrapper(ctx, A), B), and B wins where both set the same
     * attribute. An empty array uses the parent's context unchanged.
     */
    fun ViewManager.notificationInfoCard(themes: IntArray, init: ConstraintLayout.() -> Unit = {}): ConstraintLayout {
        // Every non-zero theme wraps the context built so far
        val themedContext = themes.filter { it != 0 }
            .fold<Int, Context>(AnkoInternals.getContext(this)) { context, theme ->
                ContextThemeWrapper(context, theme)
            }
        // The property is assigned inside apply before init runs, so init and later code can
        // already reach statusNotificationCard.
        val card = ConstraintLayout(themedContext).apply {
            statusNotificationCard = this
            id = R.id.tapAndZipStatusNotificationCardViewContainer
            isClickable = true
            // init runs after the id and clickable flag are set but before any children exist, so
            // it can override those flags but cannot see the inner views.
            init() // Configure view properties

            // View hierarchy construction starts here
            constraintLayout {
                id = R.id.tapAndZipNotificationCl
                // The !! makes construction throw if the tile background drawable cannot be
                // resolved.
                background = AppCompatResources.getDrawable(context, R.drawable.generic_tile_bg)!!
                layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                // Passing 0 as the theme adds no extra theme; the view comes from the Body1Medium
                // factory and is attached to the inner layout.
                statusNotificationTitleTv = ankoView({ Body1Medium.textViewFactory(it) }, 0) {
                    id = R.id.tapAndZipStatusTitleTv
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.zipNavy))
                }.lparams(matchConstraint, wrapContent)
                statusNotificationSubtitleTv = ankoView({ Body2.textViewFactory(it) }, 0) {
                    id = R.id.tapAndZipStatusSubtitleTitleTv
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.zipGreyMedium))
                }.lparams(matchConstraint, wrapContent)
                statusNotificationIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.tapAndZipNotificationIconIv
                }
                constraintSet {
                    // Icon at the end of the parent
                    statusNotificationIconIv {
                        connect(ENDS to parentId)
                    }

                    // Text is to the left of the icon
                    arrayOf(statusNotificationTitleTv, statusNotificationSubtitleTv).forEach {
                        // Both text views get the same horizontal span: start at the parent and
                        // end 24dp before the icon's start, so long text wraps rather than running
                        // under the icon.
                        it {
                            connect(
                                STARTS to parentId,
                                END to START of statusNotificationIconIv margin dip(24)
                            )
                        }
                    }

                    // Title at the top
                    statusNotificationTitleTv {
                        connect(TOPS to parentId)
                    }

                    // Subtitle is just beneath the title
                    statusNotificationSubtitleTv {
                        connect(TOP to BOTTOM of statusNotificationTitleTv)
                    }
                    // This is padding, not a constraint margin, so the 4dp gap sits inside the
                    // subtitle's own bounds.
                    statusNotificationSubtitleTv.topPadding = dip(4)

                    // Icon at the top end corner of the card
                    statusNotificationIconIv {
                        // This block sets the icon's vertical position by aligning its top with
                        // the title's top, which puts the icon in the top end corner.
                        connect(ENDS to parentId, TOPS of statusNotificationTitleTv)
                    }
                }

                // Order matters: padding sets all four sides to 16dp, and the next line then
                // raises only the top to 20dp; swapping the two lines would reset the top to 16dp.
                padding = dip(16)
                topPadding = dip(20)
            }
        }
        // The finished card is attached to the receiver, then returned so callers can keep a
        // reference to it or chain calls on it.
        AnkoInternals.addView(this, card)
        return card
    }

    fun setupNotificationStateUi(state: TapAndZipNotificationState, account: Account) {
        // The event is cleared first, so ADD_TO_WALLET and the else branch, which set no event,
        // never keep the tap action from an earlier state.
        statusNotificationCard.uiEvent = null
        when (state) {
            TapAndZipNotificationState.ADD_TO_WALLET -> {
                statusNotificationTitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_add_to_wallet_title)
                statusNotificationSubtitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_add_to_wallet_subtitle)

                statusNotificationIconIv.imageDrawable =
                    AppCompatResources.getDrawable(ZipApp.context, R.drawable.ic_gpay_logo)!!
            }
            TapAndZipNotificationState.READY_FOR_CHECKOUT -> {
                statusNotificationTitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_ready_title)
                // spanText receives the full subtitle, the phrase "Learn more" and a colour
                // resource; here it takes the place of a plain text assignment.
                statusNotificationSubtitleTv.spanText(
                    ZipApp.context.getString(R.string.tap_and_zip_notification_ready_subtitle),
                    "Learn more",
                    R.color.zipActiveBlue
                )

                statusNotificationIconIv.imageDrawable =
                    AppCompatResources.getDrawable(
                        ZipApp.context,
                        R.drawable.ic_tap_and_zip_notification_onboarding
                    )!!

                // The tracking value reads the title text back after it was set above, so the
                // title assignment must come before this line.
                statusNotificationCard.uiEvent =
                    TapAndZipOnboardingEvent(
                        UiEventTrackingModel(
                            page = "cards",
                            label = "Notification tile",
                            value = statusNotificationTitleTv.text.toString()
                        )
                    )

            }
            TapAndZipNotificationState.VERIFICATION_REQUIRED -> {
                statusNotificationTitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_verification_failed_title)
                statusNotificationSubtitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_verification_failed_subtitle)

                statusNotificationIconIv.imageDrawable =
                    AppCompatResources.getDrawable(
                        ZipApp.context,
                        R.drawable.ic_tap_and_zip_warning_yellow_icon
                    )!!

                // In the verification state, a tap sends a GooglePayNavEvent tagged with the same
                // page and label as the other tiles.
                statusNotificationCard.uiEvent =
                    GooglePayNavEvent(
                        trackingModel = UiEventTrackingModel(
                            page = "cards",
                            label = "Notification tile",
                            value = statusNotificationTitleTv.text.toString()

                        )
                    )

            }
            TapAndZipNotificationState.ARREARS -> {
                // If arrears or its balance is null, dollarValue is an empty string, and both the
                // formatted subtitle and the phrase "overdue amount of " are built with no amount.
                val dollarValue =
                    account.arrears?.balance?.toDollarString() ?: ""
                statusNotificationTitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_account_issue_title)
                // The same dollarValue goes into the string resource and into the phrase passed to
                // spanText, so the two only agree when the resource formats the amount the same
                // way.
                statusNotificationSubtitleTv.spanText(
                    ZipApp.context.getString(R.string.tap_and_zip_notification_arrears_subtitle, dollarValue),
                    "overdue amount of $dollarValue",
                    R.color.zipActiveBlue
                )

                statusNotificationIconIv.imageDrawable =
                    AppCompatResources.getDrawable(
                        ZipApp.context,
                        R.drawable.ic_tap_and_zip_warning_red_icon
                    )!!

                // A tap opens the wallet additional-payment web view for this account's product
                // type.
                statusNotificationCard.uiEvent =
                    WalletNavEvent(
                        product = account.productType,
                        webViewNavItemType = WebViewNavItemType.ADDITIONAL_PAYMENT,
                        trackingModel = UiEventTrackingModel(
                            page = "cards",
                            label = "Notification tile",
                            value = statusNotificationTitleTv.text.toString()
                        )
                    )
            }
            // NFD, NFD_VERIFY and ARREARS share the account-issue title and the red warning icon.
            // They differ only in subtitle, highlighted phrase and tap action.
            TapAndZipNotificationState.NFD -> {
                statusNotificationTitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_account_issue_title)
                statusNotificationSubtitleTv.spanText(
                    ZipApp.context.getString(R.string.tap_and_zip_notification_hold_subtitle),
                    "Customer Care",
                    R.color.zipActiveBlue
                )

                statusNotificationIconIv.imageDrawable =
                    AppCompatResources.getDrawable(
                        ZipApp.context,
                        R.drawable.ic_tap_and_zip_warning_red_icon
                    )!!

                // The whole account is passed to the dial event along with tracking data taken
                // from the title.
                statusNotificationCard.uiEvent =
                    DialCustomerServiceNavEvent(
                        account,
                        UiEventTrackingModel(
                            page = "cards",
                            label = "Notification tile",
                            value = statusNotificationTitleTv.text.toString()
                        )
                    )
            }
            TapAndZipNotificationState.NFD_VERIFY -> {
                statusNotificationTitleTv.text =
                    ZipApp.context.getString(R.string.tap_and_zip_notification_account_issue_title)
                statusNotificationSubtitleTv.spanText(
                    ZipApp.context.getString(R.string.tap_and_zip_notification_hold_verify_subtitle),
                    "verifying your identity",
                    R.color.zipActiveBlue
                )

                statusNotificationIconIv.imageDrawable =
                    AppCompatResources.getDrawable(
                        ZipApp.context,
                        R.drawable.ic_tap_and_zip_warning_red_icon
                    )!!

                // A tap on the identity-verification hold opens the OCR web fragment for this
                // account.
                statusNotificationCard.uiEvent =
                    OCRWebFragmentNavEvent(
                        account,
                        UiEventTrackingModel(
                            page = "cards",
                            label = "Notification tile",
                            value = statusNotificationTitleTv.text.toString()
                        )
                    )
            }

            else -> {
                // Any other state blanks the tile: empty texts, no icon, and no tap event because
                // of the reset at the top.
                statusNotificationTitleTv.text = ""
                statusNotificationSubtitleTv.text = ""

                statusNotificationIconIv.imageDrawable = null
            }
        }
    }
}
