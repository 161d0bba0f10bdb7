/*
 * Builds the notification settings content as an extension on a _ConstraintLayout: two material
 * switches, each followed by a one-dip divider and checked from UserPreferences. Each switch is
 * also stored in a lateinit property. Only after all four children are added are they tied into
 * one vertical chain through a constraint set, because the chain walks the layout's existing
 * children.
 */
package co.syvelix.view.settings

import android.view.View

import androidx.core.view.children

import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView

import com.google.android.material.switchmaterial.SwitchMaterial

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class NotificationSettingsUiImpl : AbstractSettingsUiImpl<NotificationSettingsFragment>(),
    NotificationSettingsUi {
    /**
     * The receiver is the layout being filled. Both switch properties are assigned only when this
     * lambda runs, so reading them earlier throws UninitializedPropertyAccessException.
     */
    override val innerSettingsContent: _ConstraintLayout.() -> Unit =
        {
            id = R.id.notificationsContainer

            val accountSwitch = AnkoMaterialComponents.SWITCH_MATERIAL(
                AnkoInternals.wrapContextIfNeeded(
                    AnkoInternals.getContext(this),
                    R.style.WidgetOverlay_Zip_Switch_Settings
                )
            ).apply {
                layoutParams = constraintLayoutParams()

                // takeIf skips a zero resource id, in which case the switch keeps no text.
                R.string.settings_notifications_allow_account.takeIf { it != 0 }?.let { setText(it) }
                id = R.id.accountNotificationsSwitch
                // The switch shows the stored preference only at the moment the view is built.
                isChecked = UserPreferences.accountNotifications
            }
            AnkoInternals.addView(this, accountSwitch)
            AnkoInternals.addView(this, AnkoInternals.initiateView(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0),
                DividerView::class.java
            ).apply {
                // The divider needs an id because ConstraintSet.clone rejects children without
                // one, and connections are keyed by id.
                id = View.generateViewId()
                layoutParams = constraintLayoutParams(height = context.dip(1))
            })
            accountNotificationsSwitch = accountSwitch

            val marketingSwitch = AnkoMaterialComponents.SWITCH_MATERIAL(
                AnkoInternals.wrapContextIfNeeded(
                    AnkoInternals.getContext(this),
                    R.style.WidgetOverlay_Zip_Switch_Settings
                )
            ).apply {
                layoutParams = constraintLayoutParams()

                R.string.settings_notifications_allow_promotions.takeIf { it != 0 }?.let { setText(it) }
                id = R.id.marketingNotificationsSwitch
                isChecked = UserPreferences.marketingNotifications
            }
            AnkoInternals.addView(this, marketingSwitch)
            AnkoInternals.addView(this, AnkoInternals.initiateView(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0),
                DividerView::class.java
            ).apply {
                id = View.generateViewId()
                layoutParams = constraintLayoutParams(height = context.dip(1))
            })
            marketingNotificationsSwitch = marketingSwitch

            // chain the children top to bottom, each one spanning the parent horizontally
            val views = children.filter { it.visibility != View.GONE }
            val set = _ConstraintSet()
            set.clone(this)
            with(set) {
                // The first visible child is pinned to the parent's top and to both of its
                // horizontal sides. If no child were visible, first() would throw
                // NoSuchElementException.
                views.first().connect(
                    SideSideViewId(TOPS, parentId),
                    SideSideViewId(HORIZONTAL, parentId)
                )
                // windowed(2) yields overlapping pairs, so [A, B, C, D] gives (A,B), (B,C), (C,D).
                // Each lower view's top is then attached to the bottom of the view above it.
                views.windowed(2).forEach { (upper, lower) ->
                    lower.connect(
                        SideSideView(SideSide(TOP, BOTTOM), upper),
                        SideSideViewId(HORIZONTAL, parentId)
                    )
                }
            }
            set.applyTo(this)
        }

    override lateinit var accountNotificationsSwitch: SwitchMaterial

    override lateinit var marketingNotificationsSwitch: SwitchMaterial
}
