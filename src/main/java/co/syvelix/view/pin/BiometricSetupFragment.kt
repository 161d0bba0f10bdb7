/*
 * Screen offering to turn on biometric sign-in, with its views built by a BiometricSetupUIImpl
 * delegate. onCreateView builds them before onStart subscribes to clicks on both buttons. Each
 * handler records the choice in UserPreferences.biometricAuthEnabled and then emits PASSED on
 * pincodeSubject to move on.
 */
package co.syvelix.view.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.PincodeStatus
import co.syvelix.util.ZipLogger
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoContext

class BiometricSetupFragment : AbstractFragment(), BiometricSetupUI, ZipLogger {

    /**
     * Builds the layout; each view property below reads from it.
     */
    private val delegate = BiometricSetupUIImpl()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(AnkoContext.create(requireContext(), this))

    override fun onStart() {
        super.onStart()
        // The enable path opens a dialog instead of writing the preference directly.
        lifecycleSubscribe(enableBiometricBtn.throttleClicks()) {
            // doOnSuccess stores true and doOnFailure stores false; only doFinally emits
            // PASSED.
            showBiometricsSetupDialog(
                doOnSuccess = {
                    UserPreferences.biometricAuthEnabled = true
                },
                doOnFailure = {
                    UserPreferences.biometricAuthEnabled = false
                }, doFinally = {
                    pincodeSubject.onNext(PincodeStatus.PASSED)
                })

        }

        // Declining stores false explicitly, clearing any earlier opt-in, then passes the flow
        // just like the enable path.
        lifecycleSubscribe(notNowBtn.throttleClicks()) {
            UserPreferences.biometricAuthEnabled = false
            pincodeSubject.onNext(PincodeStatus.PASSED)
        }
    }

    override fun createView(ui: AnkoContext<BiometricSetupFragment>): View =
        delegate.createView(ui)

    /**
     * Each view getter forwards to the delegate, so the fragment meets BiometricSetupUI without
     * holding view fields itself.
     */
    override val containerCL: ConstraintLayout
        get() = delegate.containerCL
    override val enableBiometricBtn: MaterialButton
        get() = delegate.enableBiometricBtn
    override val iconIV: ImageView
        get() = delegate.iconIV
    override val notNowBtn: MaterialButton
        get() = delegate.notNowBtn
    override val subtitleTV: TextView
        get() = delegate.subtitleTV
    override val titleTV: TextView
        get() = delegate.titleTV
}
