/*
 * Starts the launch activity in several signed-out states and follows the screens it shows. The
 * session is cleared each time, and the welcome flag decides whether the carousel or the welcome
 * screen comes first. Each screen is read from the fragment in the activity root after the main
 * looper is idled. The started activity shows where a button leads.
 */
package co.syvelix.view.welcome

import android.content.Intent
import android.os.Looper
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.testing.AppSession
import co.syvelix.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 1–3: a signed-out start that has not seen the welcome shows the carousel; Skip leads to the welcome screen,
 * Sign in to the login screen, Sign up to the sign-up page.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class InitActivityTest {

    @Test
    fun signedOutStartGoesThroughTheCarouselToLogin() {
        // Clearing the secure store leaves no signed-in session.
        SecurePreferences.clear()
        AppPreferences.hasSeenWelcome = false
        // setup takes the activity through create, start and resume, and idle then runs the posted
        // fragment work.
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val carousel = activity.supportFragmentManager.findFragmentById(R.id.activityRoot) as WelcomeCarouselFragment
        assertEquals(activity.getString(R.string.welcome_carousel_skip), carousel.skipBtn.text.toString())
        // Skip replaces the carousel with the welcome screen in the same container.
        carousel.skipBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val welcome = activity.supportFragmentManager.findFragmentById(R.id.activityRoot) as WelcomeFragment
        assertEquals(activity.getString(R.string.welcome_sign_up_button_text), welcome.primaryButton.text.toString())
        // The secondary button is the sign-in path.
        welcome.secondaryButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Takes the started activity from the shadow's queue; a null here would fail the class
        // check below.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // Reaching the welcome screen marks it as seen.
        assertTrue(AppPreferences.hasSeenWelcome)
    }

    @Test
    fun freshInstallStartsWithTheCarousel() {
        SecurePreferences.clear()
        // Clearing all preferences, rather than setting the flag, checks that the default state
        // also leads to the carousel.
        AppPreferences.clear()
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.activityRoot) is WelcomeCarouselFragment)
    }

    @Test
    fun signUpOpensTheSignUpPage() {
        SecurePreferences.clear()
        // With the welcome already seen, the start goes straight to the welcome screen.
        AppPreferences.hasSeenWelcome = true
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        (activity.supportFragmentManager.findFragmentById(R.id.activityRoot) as WelcomeFragment).primaryButton.performClick()
        // Waits without check; if nothing starts, the next line fails instead.
        AppSession.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // A prefix check, so extra query text after the sign-up address still passes.
        assertTrue(page.dataString!!.startsWith(activity.getString(R.string.sign_up_url)))
    }
}
