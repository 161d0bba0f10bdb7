/*
 * Gives the social login button its layout id and centers its content vertically, applied as a
 * function to a MaterialButton.
 */
package co.syvelix.view.login

import android.view.Gravity
import co.syvelix.R
import com.google.android.material.button.MaterialButton

internal object SocialLoginButtonConfigurator : (MaterialButton) -> Unit {
    override fun invoke(socialSignInBtn: MaterialButton) {
        socialSignInBtn.id = R.id.socialLoginBtn
        socialSignInBtn.gravity = Gravity.CENTER_VERTICAL
    }
}
