package co.syvelix.view.welcome

import android.os.Looper
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 1 and 2: a signed-out start that has not seen the welcome shows the carousel; Skip leads to the welcome screen, Sign in to the login screen. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class InitActivityTest {

    @Test
    fun signedOutStartGoesThroughTheCarouselToLogin() {
        SecurePreferences.clear()
        AppPreferences.hasSeenWelcome = false
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val carousel = activity.supportFragmentManager.findFragmentById(R.id.activityRoot) as WelcomeCarouselFragment
        assertEquals(activity.getString(R.string.welcome_carousel_skip), carousel.skipBtn.text.toString())
        carousel.skipBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val welcome = activity.supportFragmentManager.findFragmentById(R.id.activityRoot) as WelcomeFragment
        assertEquals(activity.getString(R.string.welcome_sign_up_button_text), welcome.primaryButton.text.toString())
        welcome.secondaryButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(AppPreferences.hasSeenWelcome)
    }
}
