/*
 * Gives the forgot-password button its layout id and vertically centers its content, applied as a
 * function to a MaterialButton.
 */
package co.syvelix.view.login

import android.view.Gravity
import co.syvelix.R
import com.google.android.material.button.MaterialButton

internal object ForgotPasswordButtonConfigurator : (MaterialButton) -> Unit {
    override fun invoke(forgotPasswordBtn: MaterialButton) {
        forgotPasswordBtn.id = R.id.forgotPasswordTv
        forgotPasswordBtn.gravity = Gravity.CENTER_VERTICAL
    }
}
