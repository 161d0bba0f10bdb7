/*
 * Declares the views and events that a settings screen UI exposes to its fragment, grouped into
 * account, settings, promotion and help sections. Implementations create these views when they
 * build the layout. Fragments read or show them through this contract.
 */
package co.syvelix.view.settings

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import co.syvelix.data.model.service.ProductType
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.widgets.custom._Group

import com.google.android.material.button.MaterialButton

import io.reactivex.Observable

import org.jetbrains.anko.AnkoComponent

interface BaseSettingsUi : AnkoComponent<BaseSettingsFragment> {
    /**
     * Emits fragments as an RxJava stream, so a subscriber receives each one as it is published.
     */
    val extendableFragmentEvent: Observable<AbstractFragment>

    val referInviteGroup: _Group
    val getHelpTv: MaterialButton

    val container: MotionLayout

    val settingsNsv: NestedScrollView
    val settingsListCl: ConstraintLayout
    val titleTv: TextView
    val userEmailTv: TextView

    // Account
    val zipPayAccountTv: MaterialButton
    val zipMoneyAccountTv: MaterialButton
    val accountSectionTitleTV: TextView
    val accountsMiddleDivider: View
    val accountsBottomDivider: View

    // Settings
    val settingsSectionTitleTV: TextView
    val personalDetailsTv: MaterialButton
    val referInviteTv: MaterialButton

    val personalDetailsGroup: _Group
    val personalDetailDivider: View
    val appSettingsTV: MaterialButton
    val notificationSettingsTV: MaterialButton

    val returningPurchaseTv: MaterialButton

    val promotionSectionTitleTV: TextView
    val paymentsScheduleTv: MaterialButton

    // Help
    val helpSectionTitleTV: TextView
    /**
     * Holds at most one button per product type, and keys can only be `ProductType` values.
     */
    val productTypeViews: Map<ProductType, MaterialButton>
}
