/*
 * Builds the login screen's views with Anko and keeps each one in a lateinit property of LoginUi
 * for LoginFragment to read and wire. Each field is a TextInputEditText taken out of its outlined
 * TextInputLayout. validateLoginForm and toggleIconStates work only on those views, so both need
 * createView to have run first. Validation returns a result and may set an inline error, but
 * nothing here enables the sign-in button.
 */
package co.syvelix.view.login

import android.content.res.ColorStateList
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import co.syvelix.R
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.textInputOutlinedBox
import co.syvelix.view.common.widgets.themedMaterialToolbar

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.colorAttr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

/**
 * The email/password login form of LoginFragment. Views are lateinit and set in createView.
 */
class LoginUiImpl : LoginUi {
    /**
     * Assigned only in createView; reading any of these before it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var forgotPasswordBtn: MaterialButton
    override lateinit var toolbar: Toolbar
    override lateinit var logoImgVw: ImageView
    override lateinit var welcomeTxtVw: TextView
    override lateinit var emailEt: TextInputEditText
    override lateinit var emailTil: TextInputLayout
    override lateinit var passwordEt: TextInputEditText
    override lateinit var passwordTil: TextInputLayout
    override lateinit var emailSignInBtn: Button
    override lateinit var socialLoginBtn: MaterialButton

    /**
     * Valid when the email looks like an address and a password was typed. With [showError] a
     * badly formed email gets an inline error, but only once the user has left the field.
     */
    override fun validateLoginForm(showError: Boolean): Boolean {
        val email = emailEt.text?.toString()?.trim().orEmpty()
        val emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        // The password is only checked for being non-empty and is not trimmed, so a single space
        // counts as typed.
        val passwordValid = !passwordEt.text.isNullOrEmpty()
        // The error needs all four conditions: errors requested, a bad address, something typed,
        // and focus elsewhere. An empty field, or one still being edited, gets none.
        if (showError && !emailValid && email.isNotEmpty() && !emailEt.hasFocus()) {
            emailTil.error = emailTil.context.getString(R.string.login_email_invalid_error)
        }
        // The result does not depend on showError; a bad email returns false even when no error is
        // shown.
        return emailValid && passwordValid
    }

    /**
     * Tints the field icons with the error colour while a login error is shown.
     */
    override fun toggleIconStates(isError: Boolean) {
        // A null tint list drops the error colour from both end icons: the clear-text icon of the
        // email field and the visibility toggle of the password field.
        val tint = if (isError) ColorStateList.valueOf(emailTil.context.colorAttr(R.attr.colorError)) else null
        emailTil.setEndIconTintList(tint)
        passwordTil.setEndIconTintList(tint)
    }

    override fun createView(ui: AnkoContext<LoginFragment>): View = with(ui) {
        constraintLayout(theme = R.style.ThemeOverlay_Light) {
            // Fixed resource ids, unlike generated ones, stay the same when the screen is
            // recreated, which lets Android restore each view's saved state.
            id = R.id.loginLayout
            ViewCompat.setOnApplyWindowInsetsListener(this, LoginUiInsetsListener())

            // Height comes from the toolbarHeight dimension and width from the constraints below;
            // the back arrow is its navigation icon.
            toolbar = themedMaterialToolbar(intArrayOf(R.style.WidgetOverlay_Zip_Toolbar_Login)) {
                ToolbarConfigurator(this)
                setNavigationIcon(R.drawable.ic_arrow_back)
            }.lparams(matchConstraint, dimen(R.dimen.toolbarHeight))

            logoImgVw = imageView {
                id = R.id.loginLogoIv
                // With adjustViewBounds and a fixed 40 dp height, the logo's width follows the
                // image's aspect ratio.
                adjustViewBounds = true
                setImageResource(R.drawable.ic_zip_logo_with_text)
            }.lparams(wrapContent, dip(40))

            welcomeTxtVw = ankoView({ ctx -> Title2Bold.textViewFactory(ctx) }, 0) {
                id = R.id.loginTitleTv
                setText(R.string.login_title)
            }.lparams(matchConstraint, wrapContent)

            emailTil = textInputOutlinedBox {
                id = R.id.loginEmailTil
                hint = context.getString(R.string.login_email_hint)
                endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
            }.lparams(matchConstraint, wrapContent)
            // textInputOutlinedBox must create a TextInputEditText as its edit text; the cast
            // throws if it is null or of another type.
            emailEt = (emailTil.editText as TextInputEditText).apply {
                id = R.id.loginEmailEt
                // Email keyboard; Next moves focus on to the password field, whose Done below ends
                // the form.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                imeOptions = EditorInfo.IME_ACTION_NEXT
            }

            passwordTil = textInputOutlinedBox {
                id = R.id.loginPasswordTil
                hint = context.getString(R.string.login_password_hint)
                endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            }.lparams(matchConstraint, wrapContent)
            passwordEt = (passwordTil.editText as TextInputEditText).apply {
                id = R.id.loginPasswordEt
                // The password variation masks the text, and the PASSWORD_TOGGLE end icon set
                // above lets the user reveal it.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                imeOptions = EditorInfo.IME_ACTION_DONE
            }

            forgotPasswordBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Login) {
                ForgotPasswordButtonConfigurator(this)
                setText(R.string.login_forgot_password)
            }.lparams(wrapContent, wrapContent)

            emailSignInBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled_Primary) {
                id = R.id.loginEmailSignInBtn
                setText(R.string.login)
                // Enabled once both fields are valid.
                isEnabled = false
            }.lparams(matchConstraint, wrapContent)

            socialLoginBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Login) {
                SocialLoginButtonConfigurator(this)
                setText(R.string.login_social_button_text)
            }.lparams(wrapContent, wrapContent)

            // Top-down form under the toolbar; the sign-in button and the social login link sit at
            // the bottom, so the keyboard pushes them up with the window.
            constraintSet {
                toolbar {
                    connect(
                        TOPS of parentId,
                        HORIZONTAL of parentId
                    )
                }
                logoImgVw {
                    connect(
                        TOP to BOTTOM of toolbar margin dip(16),
                        STARTS of parentId margin dip(24)
                    )
                }
                welcomeTxtVw {
                    connect(
                        TOP to BOTTOM of logoImgVw margin dip(24),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }
                emailTil {
                    connect(
                        TOP to BOTTOM of welcomeTxtVw margin dip(24),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }
                passwordTil {
                    connect(
                        TOP to BOTTOM of emailTil margin dip(12),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }
                forgotPasswordBtn {
                    connect(
                        TOP to BOTTOM of passwordTil margin dip(4),
                        STARTS of parentId margin dip(16)
                    )
                }
                // The sign-in button is tied only to the social login button below it, not to the
                // password field, so its place follows the screen's bottom rather than the form's
                // length.
                emailSignInBtn {
                    connect(
                        BOTTOM to TOP of socialLoginBtn margin dip(8),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }
                // Bottom of the stack: 16 dp above the layout's bottom, centred across the full
                // width with no side margin.
                socialLoginBtn {
                    connect(
                        BOTTOMS of parentId margin dip(16),
                        HORIZONTAL of parentId
                    )
                }
            }
        }
    }
}
