/*
 * Declares the two switches the notification settings fragment reads to build its updates.
 */
package co.syvelix.view.settings

import com.google.android.material.switchmaterial.SwitchMaterial

interface NotificationSettingsUi : AbstractSettingsUi<NotificationSettingsFragment> {
    val accountNotificationsSwitch: SwitchMaterial
    val marketingNotificationsSwitch: SwitchMaterial
}
