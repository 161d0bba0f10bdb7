/*
 * Signs in as a locked user and opens MainActivity through a wallet deep link, then waits until a
 * ProductOverviewFragment anywhere in the fragment tree shows the locked notice. The test then
 * checks the notice's secondary text, the visible bottom button and its label, and the locked
 * bill-payment line. A StubServer is started before each test and stopped after it, so the app's
 * calls have a server to reach.
 */
package co.syvelix.view.home.overview

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.StartApp
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.testing.AppSession
import co.syvelix.view.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Jobs 15, 23 and 24: a locked account's overview shows its notice, the verify-identity button and the Locked line. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LockedAccountOverviewTest {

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
     * Walks the fragment tree depth first, listing each fragment followed by everything in its
     * child manager, so fragments nested inside containers are found too. A manager with no
     * fragments gives an empty list, which ends the recursion.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    @Test
    fun lockedAccountShowsItsNotice() {
        AppSession.signIn("lee@example.com", "Locked123")
        // Records the current elapsed realtime as the moment the app went to the background. It is
        // set before the activity is built.
        SecurePreferences.appBackgroundElapsedRealtime = SystemClock.elapsedRealtime()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("zipapp://deeplink/wallet/zp")))
            .setup().get()

        var overview: ProductOverviewFragment? = null
        // Polls until the overview exists and its view shows the notice text. A null fragment or
        // view makes the check false. The fragment is captured inside the lambda, so the
        // assertions below use the same instance.
        assertTrue(AppSession.idleUntil {
            overview = all(activity.supportFragmentManager).filterIsInstance<ProductOverviewFragment>().firstOrNull()
            overview?.view?.let { "Your Zip Pay account is locked" in StartApp.visibleTexts(it) } == true
        })
        with(overview!!) {
            // lee's account can be unlocked: the notice offers identity verification.
            assertEquals("Verify your identity to unlock your account.", accountInfoSecondaryTv.text.toString())
            assertEquals(View.VISIBLE, accountInfoBottomGroup.visibility)
            assertEquals("Verify identity", accountInfoBottomTxtBtn.text.toString())
            // Label and status are checked as one entry of the visible texts, joined by a newline,
            // rather than as two separate texts.
            assertTrue("Pay a bill\nLocked" in StartApp.visibleTexts(view!!))
        }
    }
}
