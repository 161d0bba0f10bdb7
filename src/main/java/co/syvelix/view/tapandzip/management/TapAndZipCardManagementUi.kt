/*
 * Defines the views the Tap & Zip card management screen exposes to
 * TapAndZipCardManagementFragment, and it is also a UiEventSource. Two calls redraw it: one from
 * the card view state, notification state and account, the other from the card's wallet status. A
 * top-level extension sorts notification states.
 */
package co.syvelix.view.tapandzip.management

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import co.syvelix.data.model.service.wallet.Account
import co.syvelix.view.common.UiEventSource
import co.syvelix.view.tapandzip.TapAndZipUi
import co.syvelix.view.tapandzip.widget.TapAndZipNotificationUi

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial

interface TapAndZipCardManagementUi : TapAndZipUi<TapAndZipCardManagementFragment>, UiEventSource {
    val freezeCardSwitch: SwitchMaterial
    val tapAndZipCardNumberTv: TextView
    val tapAndZipCardView: MaterialCardView
    val availableFundsTv: TextView
    val changePINButton: MaterialButton
    val singleUseCardButton: MaterialButton
    val notificationView: TapAndZipNotificationUi
    val lockedStateOverlay: View
    val lockedStateAnim: LottieAnimationView
    val addToWalletButton: MaterialCardView
    val infoIconIv: ImageView
    /**
     * A ConstraintLayout Group, so one visibility change applies to all the card action views it
     * references.
     */
    val cardActionsGroup: Group
    val cardActionSectionHeaderView: View

    val addedToGooglePayNotification: MaterialButton
    fun setupStateUi(
        cardState: TapAndZipCardViewState,
        notificationState: TapAndZipNotificationState,
        account: Account
    )

    /**
     * The three flags are independent, so a card already in the wallet but not default is its own
     * case, split by canAddAsDefault.
     */
    fun setCardInWalletUi(cardInWallet: Boolean, isDefault: Boolean, canAddAsDefault: Boolean)
}

/**
 * True only for READY_FOR_CHECKOUT and NONE; every other notification state yields false.
 */
val TapAndZipNotificationState.hasCardWithNoOtherIssues: Boolean
    get() = this == TapAndZipNotificationState.READY_FOR_CHECKOUT || this == TapAndZipNotificationState.NONE
