/*
 * Checks that the notification settings screen starts its two switches from the status fetched for
 * the signed-in user. The test opens MainActivity, selects the settings tab, waits until
 * UserPreferences records marketing notifications as off, then opens the notification screen from
 * the settings list and reads both switches. all walks every fragment manager recursively, so
 * fragments held in child managers are found as well.
 */
package co.syvelix.view.settings

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.testing.AppSession
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Job 51: the notification switches start from the Braze status MainActivity fetched. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class NotificationSettingsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Depth first: each fragment comes before the fragments of its own child manager.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    @Test
    fun switchesStartFromTheFetchedStatus() {
        AppSession.signIn()
        val activity = AppSession.openMain()
        activity.bottomNav.selectedItemId = R.id.tab_settings
        // alex is subscribed to account notifications and unsubscribed from marketing at the stand-in.
        assertTrue(AppSession.idleUntil { !UserPreferences.marketingNotifications })
        // first() throws if no BaseSettingsFragment exists yet, which fails the test rather than
        // waiting.
        all(activity.supportFragmentManager).filterIsInstance<BaseSettingsFragment>().first().notificationSettingsTV.performClick()

        lateinit var screen: NotificationSettingsFragment
        assertTrue(AppSession.idleUntil {
            // The fragment counts as found only once its view exists, because the switches are
            // read from it right after.
            all(activity.supportFragmentManager).filterIsInstance<NotificationSettingsFragment>().firstOrNull()?.takeIf { it.view != null }
                ?.also { screen = it } != null
        })
        assertTrue(screen.accountNotificationsSwitch.isChecked)
        assertFalse(screen.marketingNotificationsSwitch.isChecked)
    }
}
