/*
 * Declares the views a login layout must expose to LoginFragment, plus form validation and an
 * error-icon toggle. LoginFragment gets these by delegating to LoginUiImpl.
 */
package co.syvelix.view.login

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.AnkoComponent

interface LoginUi : AnkoComponent<LoginFragment> {


    val forgotPasswordBtn: MaterialButton

    val toolbar: Toolbar

    val logoImgVw: ImageView

    val welcomeTxtVw: TextView

    val emailEt: TextInputEditText

    val emailTil: TextInputLayout

    val passwordEt: TextInputEditText

    val passwordTil: TextInputLayout

    val emailSignInBtn: Button

    val socialLoginBtn: MaterialButton

    /**
     * showError defaults to true. LoginFragment passes false while text is being typed, so fields
     * aren't flagged mid-entry.
     */
    fun validateLoginForm(showError: Boolean = true): Boolean

    fun toggleIconStates(isError: Boolean)

}
