/*
 * Builds LoginActivity without a server and checks two routes: the social sign-in dialog's
 * reset-password link and the form's forgot-password button. Each must start an ACTION_VIEW intent
 * for the forgot_password_url string. The looper is idled after building and after each tap, so
 * fragments and the dialog are attached before they are looked up.
 */
package co.syvelix.view.login

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import co.syvelix.AppTestRunner
import co.syvelix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 5 and 6: the login form's forgot-password button and the social sign-in dialog's reset-password link open the forgot-password page. */
@RunWith(AppTestRunner::class)
class SocialSignInDialogTest {

    @Test
    fun resetPasswordLinkOpensTheForgotPasswordPage() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.socialLoginBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Searches the top level and one level of child fragments only. single() fails if the
        // dialog is missing or present twice.
        val dialog = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<SocialSignInDialogFragment>().single()
        val text = dialog.socialSignInDescription.text as Spanned
        // The description must hold exactly one clickable span, and the text it covers must be the
        // reset_password string.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(activity.getString(R.string.reset_password), text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // Calls the span's handler directly, as a tap on the link would.
        link.onClick(dialog.socialSignInDescription)

        // nextStartedActivity removes the recorded intent as it returns it.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.forgot_password_url), opened.dataString)
    }

    @Test
    fun forgotPasswordButtonOpensTheForgotPasswordPage() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single().forgotPasswordBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.forgot_password_url), opened.dataString)
    }
}
