/*
 * Wires the login and security settings screen, whose views come from the delegated UI
 * implementation. Once the fragment starts, tapping the change-PIN view opens the PIN activity in
 * change mode. Biometric switch toggles are kept in step with the stored biometric preference.
 * Turning the switch on runs a setup dialog whose two callbacks store the outcome and set the
 * switch to match. Turning it off writes the preference directly.
 */
package co.syvelix.view.settings

import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.logEvent
import co.syvelix.view.pin.ZipPinActivity
import co.syvelix.view.pin.showBiometricsSetupDialog
import com.jakewharton.rxbinding3.widget.checkedChanges
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class LoginSettingsFragment :
    AbstractSettingsFragment<LoginSettingsFragment>(),
    LoginAndSecurityUi by LoginAndSecurityUiImpl() {

    override val trackingPageName: String = "settings_login_security"
    override val pageTitle: Int = R.string.settings_login_security

    override fun onStart() {
        super.onStart()

        // open the PIN screen in PIN change mode when "change PIN" is tapped
        lifecycleSubscribe(changePinTv.trackedClicks()) {
            requireActivity().startActivity<ZipPinActivity>("mode" to ZipPinActivity.Companion.Mode.PIN_CHANGE.name)
        }

        // listen for changes in biometrics switch and toggle accordingly
        biometricSwitch
            .checkedChanges()
            .skipInitialValue()
            .filter { biometricSwitch.isChecked != UserPreferences.biometricAuthEnabled }
            .doOnNext { logEvent(label = "Touch ID", value = it.toString()) }
            .also {
                // The filter upstream drops events where the switch already matches the stored
                // flag. So when a dialog callback sets the switch in code, that echoed change is
                // ignored instead of reopening the dialog or logging again.
                lifecycleSubscribe(it) { isChecked ->
                    if (isChecked) {
                        showBiometricsSetupDialog(
                            true,
                            {
                                UserPreferences.biometricAuthEnabled = true
                                launch { biometricSwitch.isChecked = true }
                            },
                            // second callback: keep biometric auth disabled and reset the switch
                            {
                                UserPreferences.biometricAuthEnabled = false
                                launch { biometricSwitch.isChecked = false }
                            }
                        )
                    } else {
                        UserPreferences.biometricAuthEnabled = false
                    }
                }
            }
    }
}
