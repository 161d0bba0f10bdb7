/*
 * Builds the settings screen for BaseSettingsFragment in code. A MotionLayout inflated from a
 * layout resource supplies the header and the scroll view, and a ConstraintLayout placed inside
 * that scroll view receives every section title, row button and divider. The interface's lateinit
 * view fields are filled as each view is created, so they can only be read after createView has
 * run. Which account rows show is read from UserPreferences once, at build time. Once all children
 * exist, a ConstraintSet stacks them top to bottom in creation order and adds the divider and
 * section-title margins.
 */
package co.syvelix.view.settings

import android.animation.LayoutTransition
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import co.syvelix.R
import co.syvelix.data.model.pojo.settings.ZendeskEvent
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.custom._Group

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import io.reactivex.Observable

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class BaseSettingsUiImpl : BaseSettingsUi {
    /**
     * Emits nothing and completes at once, so subscribers of this implementation never receive a
     * fragment.
     */
    override val extendableFragmentEvent: Observable<AbstractFragment> = Observable.empty()

    /**
     * These fields are assigned only inside createView; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var container: MotionLayout
    override lateinit var settingsNsv: NestedScrollView
    override lateinit var settingsListCl: ConstraintLayout
    override lateinit var userEmailTv: TextView
    override lateinit var titleTv: TextView
    override lateinit var zipPayAccountTv: MaterialButton
    override lateinit var zipMoneyAccountTv: MaterialButton

    override lateinit var accountSectionTitleTV: TextView
    override lateinit var returningPurchaseTv: MaterialButton
    override lateinit var getHelpTv: MaterialButton
    override lateinit var paymentsScheduleTv: MaterialButton
    override lateinit var settingsSectionTitleTV: TextView
    override lateinit var helpSectionTitleTV: TextView
    override lateinit var appSettingsTV: MaterialButton
    override lateinit var notificationSettingsTV: MaterialButton
    override lateinit var promotionSectionTitleTV: TextView
    override lateinit var referInviteTv: MaterialButton
    override lateinit var personalDetailsTv: MaterialButton
    /**
     * Keyed by the two ProductType values that get account rows in createView; the same two
     * buttons are also held in zipPayAccountTv and zipMoneyAccountTv.
     */
    override lateinit var productTypeViews: Map<ProductType, MaterialButton>

    override lateinit var accountsMiddleDivider: View
    override lateinit var accountsBottomDivider: View
    override lateinit var personalDetailsGroup: _Group
    override lateinit var personalDetailDivider: View
    override lateinit var referInviteGroup: _Group

    /**
     * Order of creation matters: each child is appended to settingsListCl as it is built, and the
     * constraint pass at the end chains views in exactly that order, so moving a block moves its
     * row on screen. Blocks that create a DividerView inside also put that divider directly after
     * their row.
     */
    override fun createView(ui: AnkoContext<BaseSettingsFragment>): View = ui.include<MotionLayout>(R.layout.base_settings_root) {
        container = this
        userEmailTv = find<TextView>(R.id.collapsingEmailTv).apply {
            text = UserPreferences.userEmail
        }
        titleTv = find<TextView>(R.id.collapsingTitleTv).apply {
            // A null first name falls back to the literal "there" as the format argument.
            text = context.getString(R.string.settings_hello_format, UserPreferences.userFirstName ?: "there")
        }
        // The root fills its parent but is pushed down by globalTopWindowInset through its top
        // margin.
        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
            topMargin = globalTopWindowInset
        }
        setBackgroundColorAttr(R.attr.colorSurface)
        settingsNsv = find<NestedScrollView>(R.id.collapsingScrollingView)
        settingsNsv.setBackgroundColorAttr(android.R.attr.colorBackground)

        // Theme argument 0 adds no extra theme for the list. The LayoutTransition animates later
        // additions, removals and visibility changes of its children.
        settingsListCl = settingsNsv.ankoView(::_ConstraintLayout, 0) {
            layoutTransition = LayoutTransition()
            id = R.id.baseSettingsListCl

            // Width matchConstraint stays zero until the constraints set at the end stretch the
            // title between the parent's start and end.
            accountSectionTitleTV = ankoView({ Body2Medium.textViewFactory(it) }, 0) {
                id = R.id.settingsAccountSectionTitleTV
                textColor = colorAttr(R.attr.colorOnBackground)
                setText(R.string.settings_section_title_account)
            }.lparams(matchConstraint, wrapContent)

            // Both account rows are built the same way, and their visibility is fixed here from
            // UserPreferences.latestVisibleAccounts. For example, if that list holds only
            // ZIP_PAY's name, the ZIP_PAY row shows and the ZIP_MONEY row is GONE.
            productTypeViews = mapOf(
                    ProductType.ZIP_PAY to ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                        layoutParams = constraintLayoutParams()
                        iconTint = null
                        compoundDrawablePadding = dip(18)
                        // The !! calls throw if either drawable resource cannot be loaded.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context, R.drawable.ic_logo)!!,
                                null,
                                AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!,
                                null)
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = if (ProductType.ZIP_PAY.name in UserPreferences.latestVisibleAccounts) View.VISIBLE else View.GONE
                        id = R.id.zipPayAccountTv
                        zipPayAccountTv = this
                        setText(ProductType.ZIP_PAY.settingsLabelRes)
                    }.also {
                        // The divider gets a generated id because ConstraintSet addresses views by
                        // id. Because it is created inside also, it lands right after the ZIP_PAY
                        // row in child order.
                        accountsMiddleDivider = customView<DividerView> {
                            id = View.generateViewId()
                            layoutParams = constraintLayoutParams(height = dip(1))
                        }
                    },
                    ProductType.ZIP_MONEY to ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                        layoutParams = constraintLayoutParams()
                        iconTint = null
                        compoundDrawablePadding = dip(18)
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context, R.drawable.ic_logo)!!,
                                null,
                                AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!,
                                null)
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = if (ProductType.ZIP_MONEY.name in UserPreferences.latestVisibleAccounts) View.VISIBLE else View.GONE
                        id = R.id.zipMoneyAccountTv
                        zipMoneyAccountTv = this
                        setText(ProductType.ZIP_MONEY.settingsLabelRes)
                    }.also {
                        accountsBottomDivider = customView<DividerView> {
                            id = View.generateViewId()
                            layoutParams = constraintLayoutParams(height = dip(1))
                        }
                    })
            // Account dividers follow the visibility of the account rows around them
            accountsBottomDivider.visibility = if (zipMoneyAccountTv.visibility == View.VISIBLE || zipPayAccountTv.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // Worked case: with only ZIP_MONEY visible, the bottom divider shows because either
            // row is enough, and the middle divider hides because it needs both rows. With neither
            // row visible, both dividers hide.
            accountsMiddleDivider.visibility = if (zipMoneyAccountTv.visibility == View.VISIBLE && zipPayAccountTv.visibility == View.VISIBLE) View.VISIBLE else View.GONE

            personalDetailsGroup = _Group(this).apply {
                id = View.generateViewId()

                // Unlike most row dividers, the divider after this row is kept in
                // personalDetailDivider.
                personalDetailsTv = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                    layoutParams = constraintLayoutParams()
                    id = R.id.personalDetailsTv
                    compoundDrawablePadding = dip(22)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                            AppCompatResources.getDrawable(context, R.drawable.ic_profile)!!,
                            null,
                            AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!,
                            null)
                    gravity = Gravity.CENTER_VERTICAL
                    setText(R.string.account_personal_details)
                }.also {
                    personalDetailDivider = customView<DividerView> {
                        id = View.generateViewId()
                        layoutParams = constraintLayoutParams(height = dip(1))
                    }
                }
            }

            // This title starts GONE, as does referInviteGroup below; nothing in this file makes
            // either of them visible.
            promotionSectionTitleTV = ankoView({ Body2Medium.textViewFactory(it) }, 0) {
                id = R.id.settingsPromotionSectionTitleTV
                textColor = colorAttr(R.attr.colorOnBackground)
                visibility = View.GONE
                setText(R.string.settings_section_title_promotion)
            }.lparams(matchConstraint, wrapContent)
            referInviteGroup = _Group(this).apply {
                id = View.generateViewId()

                referInviteTv = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                    layoutParams = constraintLayoutParams()
                    id = R.id.referInviteTv
                    iconResource = R.drawable.ic_refer_invite
                    text = ""
                }.also {
                    customView<DividerView> {
                        id = View.generateViewId()
                        layoutParams = constraintLayoutParams(height = dip(1))
                    }
                }
                // The group's visibility is set only after its children have been created.
                visibility = View.GONE
            }

            settingsSectionTitleTV = ankoView({ Body2Medium.textViewFactory(it) }, 0) {
                id = R.id.settingsAppSettingsSectionTitleTV
                textColor = colorAttr(R.attr.colorOnBackground)
                setText(R.string.settings_section_title_app_settings)
            }.lparams(matchConstraint, wrapContent)
            appSettingsTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                layoutParams = constraintLayoutParams()
                id = R.id.appSettingsTV
                compoundDrawablePadding = dip(18)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                        AppCompatResources.getDrawable(context, R.drawable.ic_account_settings)!!,
                        null,
                        AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!,
                        null)
                gravity = Gravity.CENTER_VERTICAL
                setText(R.string.account_app_settings)
            }.also {
                customView<DividerView> {
                    id = View.generateViewId()
                    layoutParams = constraintLayoutParams(height = dip(1))
                }
            }
            notificationSettingsTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                layoutParams = constraintLayoutParams()
                id = R.id.notificationSettingsTV
                compoundDrawablePadding = dip(18)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                        AppCompatResources.getDrawable(context, R.drawable.ic_notifications)!!,
                        null,
                        AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!,
                        null)
                gravity = Gravity.CENTER_VERTICAL
                setText(R.string.account_notification_settings)
            }.also {
                customView<DividerView> {
                    id = View.generateViewId()
                    layoutParams = constraintLayoutParams(height = dip(1))
                }
            }

            helpSectionTitleTV = ankoView({ Body2Medium.textViewFactory(it) }, 0) {
                id = R.id.settingsHelpSectionTitleTV
                textColor = colorAttr(R.attr.colorOnBackground)
                setText(R.string.settings_section_title_help)
            }.lparams(matchConstraint, wrapContent)
            paymentsScheduleTv = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                layoutParams = constraintLayoutParams()
                id = R.id.paymentsScheduleTv
                // Each help row carries its ZendeskEvent in the view tag, where it can be read
                // back from the view itself.
                tag = ZendeskEvent.PAYMENT_AND_SCHEDULE
                iconResource = R.drawable.ic_account_payments_and_schedule
                setText(R.string.account_payments_and_schedule)
            }.also {
                customView<DividerView> {
                    id = View.generateViewId()
                    layoutParams = constraintLayoutParams(height = dip(1))
                }
            }
            returningPurchaseTv = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                layoutParams = constraintLayoutParams()
                id = R.id.returningPurchaseTv
                tag = ZendeskEvent.RETURN_PURCHASE
                iconResource = R.drawable.ic_account_returning_purchase
                setText(R.string.account_returning_purchase)
            }.also {
                customView<DividerView> {
                    id = View.generateViewId()
                    layoutParams = constraintLayoutParams(height = dip(1))
                }
            }
            getHelpTv = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                layoutParams = constraintLayoutParams()
                id = R.id.getHelpTv
                tag = ZendeskEvent.HELP_CENTER
                iconResource = R.drawable.ic_account_get_help
                setText(R.string.account_get_help)
            }.also {
                // The last row is followed by NoDividerView instead of the DividerView that every
                // other row gets.
                NoDividerView(this)
            }

            // The set starts as a copy of the list's current constraints, so the connections added
            // below replace only what they touch.
            val set = _ConstraintSet()
            set.clone(this)
            with(set) {
                // ConstraintHelper children such as groups take no place in the stack, so they are
                // dropped. GONE rows stay in the chain, and ConstraintLayout collapses them, so
                // the rows on either side still link. With children A, B and C, windowed(2) gives
                // (A,B) and (B,C), putting B under A and C under B, each spanning the parent
                // horizontally. first() throws if the filtered list is empty.
                children.filter { it !is ConstraintHelper }.apply {
                    // Pin the first view to the top of the parent
                    first().connect(SideSideViewId(TOPS, parentId), SideSideViewId(HORIZONTAL, parentId))

                    // Chain each view below the previous one
                    windowed(2).forEach { (top, bottom) ->
                        bottom.connect(
                                SideSideView(SideSide(TOP, BOTTOM), top),
                                SideSideViewId(HORIZONTAL, parentId)
                        )
                    }
                }
            }

            // Dividers are inset 16dp from the start, with dip taken from each divider's own
            // context.
            children.filterIsInstance<DividerView>().forEach { dv -> set.setMargin(dv.id, set.START, dv.dip(16)) }
            // Section titles get 48dp of space above them and the same 16dp start inset as the
            // dividers.
            listOf(helpSectionTitleTV, accountSectionTitleTV, settingsSectionTitleTV, promotionSectionTitleTV).forEach {
                set.setMargin(it.id, set.TOP, it.dip(48))
                set.setMargin(it.id, set.START, it.dip(16))
            }
            // Nothing set above takes effect until applyTo writes the set back onto the list, so
            // this call must come after every connect and setMargin.
            set.applyTo(this)
        }
    }
}
