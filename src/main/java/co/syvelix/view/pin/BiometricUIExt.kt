/*
 * Wraps androidx BiometricPrompt in two helpers: a Fragment one for setting up biometric login and
 * a FragmentActivity one for verifying it. Both build a prompt tied to the host and run its
 * callbacks on one shared background thread. They forward success or error to the caller's lambdas
 * and call doFinally after either. Error toasts are optional and switch to the main thread through
 * MainScope, and a cancel by the user or the negative button shows none. Only the verify path
 * clears PIN failed attempts on success.
 */
package co.syvelix.view.pin

import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.syvelix.R
import co.syvelix.data.preferences.SecurePreferences
import java.util.concurrent.Executors
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Both prompts share this executor, so every authentication callback, and each caller lambda it
 * invokes, runs on this one background thread rather than the main thread.
 */
private val biometricExecutor = Executors.newSingleThreadExecutor()

fun Fragment.showBiometricsSetupDialog(
    showErrorToast: Boolean = false,
    doOnSuccess: () -> Unit = { },
    doOnFailure: () -> Unit = { },
    doFinally: () -> Unit = { }
) {
    // Only success and error are overridden, so a single unrecognized biometric attempt fires no
    // caller lambda.
    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            doOnSuccess()
            doFinally()
            // The toast is shown after doOnSuccess and doFinally, and is moved to the main thread
            // because the callback runs on the executor thread.
            MainScope().launch {
                Toast.makeText(requireActivity(), "Biometric login is enabled.", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            doOnFailure()
            doFinally()
            if (showErrorToast) {
                MainScope().launch {
                    // These two codes mean the user backed out on purpose, so no message is shown.
                    if (errorCode !in arrayOf(
                            BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                            BiometricPrompt.ERROR_USER_CANCELED
                        )
                    ) {
                        Toast.makeText(requireActivity(), errString, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    val prompt = BiometricPrompt(
        this, biometricExecutor, callback
    )

    // Confirmation is required here, while the verify prompt sets it to false and takes its
    // negative text from the caller.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(requireContext().getString(R.string.biometric_dialog_title))
        .setSubtitle(getString(R.string.biometric_dialog_subtitle))
        .setNegativeButtonText(requireContext().getString(R.string.cancel))
        .setConfirmationRequired(true)
    prompt.authenticate(promptInfo.build())
}

fun FragmentActivity.showBiometricsVerifyDialog(
    showErrorToast: Boolean = false,
    negativeText: String,
    doOnSuccess: () -> Unit = { },
    doOnFailure: () -> Unit = { },
    doFinally: () -> Unit = { }
) {
    val prompt = BiometricPrompt(
        this, biometricExecutor,
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // A successful biometric verification resets the PIN attempt counter kept in
                // SecurePreferences.
                SecurePreferences.clearPinFailedAttempts()
                doOnSuccess()
                doFinally()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                doOnFailure()
                doFinally()
                if (showErrorToast) {
                    MainScope().launch {
                        if (errorCode !in arrayOf(
                                BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                                BiometricPrompt.ERROR_USER_CANCELED
                            )
                        ) {
                            Toast.makeText(
                                this@showBiometricsVerifyDialog,
                                errString,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }
        }
    )

    val prompInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(this.getString(R.string.biometric_dialog_title))
        .setSubtitle(this.getString(R.string.biometric_dialog_subtitle))
        .setNegativeButtonText(negativeText)
        .setConfirmationRequired(false)
    prompt.authenticate(prompInfo.build())
}
