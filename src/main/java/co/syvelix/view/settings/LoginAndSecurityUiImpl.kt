/*
 * Builds the login-and-security settings content as a vertical list. The list holds a change-PIN
 * button, a divider, the biometric switch and a second divider. The switch and its divider are
 * shown only when biometrics are available. The switch's checked state comes from the stored
 * preference at build time. verticalListConstraints runs last, after every child has been added.
 */
package co.syvelix.view.settings

import android.view.View
import android.widget.TextView
import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.verticalListConstraints
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.pin.BiometricHelper
import com.google.android.material.switchmaterial.SwitchMaterial
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class LoginAndSecurityUiImpl : AbstractSettingsUiImpl<LoginSettingsFragment>(), LoginAndSecurityUi,
    KoinComponent {

    /**
     * Resolved lazily from Koin on first access, which happens while the layout lambda runs.
     */
    private val biometricHelper: BiometricHelper by inject()

    override lateinit var changePinTv: TextView

    override lateinit var biometricSwitch: SwitchMaterial

    /**
     * The lambda runs with the settings ConstraintLayout as its receiver, and it assigns the
     * lateinit views as it creates them.
     */
    override val innerSettingsContent: (_ConstraintLayout.() -> Unit) = {
        id = R.id.loginAndSecurityContainer
        changePinTv = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            id = R.id.changePinTv
            setText(R.string.settings_login_security_change_pin)
        }
        customView<DividerView> {
            // A runtime-generated id keeps this divider's id distinct from its siblings' resource
            // ids.
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(height = context.dip(1))
        }
        biometricSwitch = ankoView(AnkoMaterialComponents.SWITCH_MATERIAL, R.style.WidgetOverlay_Zip_Switch_Settings) {
            layoutParams = constraintLayoutParams()
            // The label is set only when the resource id is nonzero.
            R.string.settings_login_security_biometric.takeIf { it != 0 }?.let { setText(it) }

            id = R.id.biometricSwitch
            visibility =
                if (biometricHelper.isBiometricAvailable()) View.VISIBLE else View.GONE
            // The stored preference is read once, when the switch is built.
            isChecked = UserPreferences.biometricAuthEnabled
        }

        customView<DividerView> {
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(height = context.dip(1))
            // Hidden together with the biometric switch, so that no extra divider is left when
            // biometrics are unavailable.
            visibility =
                if (biometricHelper.isBiometricAvailable()) View.VISIBLE else View.GONE
        }

        verticalListConstraints()
    }
}
