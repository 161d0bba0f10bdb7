/*
 * Handles a Manage PIN tap for TapAndZipCardManagementFragment. When offline it only posts a
 * snackbar. Otherwise it verifies the user, either with the biometric dialog, whose success pushes
 * onto the view model's startSetPinFlowSubject, or by launching ZipPinActivity in PIN verification
 * mode for a result. After either launch it logs the event.
 */
package co.syvelix.view.tapandzip.management

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.logEvent
import co.syvelix.view.pin.ZipPinActivity
import co.syvelix.view.pin.showBiometricsVerifyDialog
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts the PIN management flow, verifying the user with biometrics when enabled
 * and available, otherwise with the PIN screen.
 */
internal class ManagePinClickHandler(private val fragment: TapAndZipCardManagementFragment) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        if (isNetworkDisconnected()) {
            fragment.nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.network_not_available_message))
            // Returning here skips both verification and the analytics event, so offline taps are
            // never logged.
            return
        }
        // The user setting alone is not enough; the helper must also report biometrics available,
        // or the PIN screen is used instead.
        if (UserPreferences.biometricAuthEnabled && fragment.biometricHelper.isBiometricAvailable()) {
            fragment.requireActivity().showBiometricsVerifyDialog(true, "Cancel", {
                fragment.tapAndZipViewModel.startSetPinFlowSubject.onNext(Unit)
            })
        } else {
            val params = arrayOf("mode" to ZipPinActivity.Companion.Mode.PIN_VERIFICATION.name)
            // Unlike the biometric branch, this path does not push to startSetPinFlowSubject; it
            // only launches the PIN screen for a result under request code 10003.
            fragment.startActivityForResult(
                AnkoInternals.createIntent(fragment.requireActivity(), ZipPinActivity::class.java, params),
                10003
            )
        }
        // Runs right after either verification is launched, not after it succeeds.
        fragment.logEvent(action = "Manage PIN")
    }
}
