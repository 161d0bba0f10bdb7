/*
 * Declares the login-and-security settings UI: a change-PIN text view and a biometric toggle.
 */
package co.syvelix.view.settings

import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial

interface LoginAndSecurityUi : AbstractSettingsUi<LoginSettingsFragment> {
    val changePinTv: TextView

    val biometricSwitch: SwitchMaterial
}
