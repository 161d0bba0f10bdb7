package co.syvelix.service

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import co.syvelix.AppTestRunner
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.testing.AppSession
import co.syvelix.view.welcome.InitActivity
import com.appboy.Appboy
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Job 44: an opened push with an app link opens the launcher with the link; a received one stores its content ids or signals a redeemed reward. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class BrazePushNotificationReceiverTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun openedAndReceivedPushesActForTheSignedInUser() {
        val app = AppSession.signIn()
        AppSession.openMain()
        // What the receiver checks before it acts: a signed-in session, the customer's id, and Braze's user named after it.
        // The id is read as stored: a write made while another thread's UserPreferences bulk edit is open is held in
        // that edit until it commits.
        assertTrue("the customer's id was not stored", AppSession.idleUntil {
            val storedId = UserPreferences.preferences.getString("customerId", null)
            app.getKoin().get<AuthManager>().isLoggedIn() && storedId != null &&
                Appboy.getInstance(app).currentUser?.userId == storedId
        })

        shadowOf(app).clearNextStartedActivities()
        app.sendBroadcast(Intent(notificationOpened).setPackage(app.packageName)
            .putExtra("uri", "zipapp://deeplink/rewards"))
        assertTrue("the opened push started nothing", AppSession.idleUntil { shadowOf(app).peekNextStartedActivity() != null })
        val started = shadowOf(app).nextStartedActivity
        assertEquals(InitActivity::class.java.name, started.component?.className)
        assertEquals(Uri.parse("zipapp://deeplink/rewards"), started.data)

        app.sendBroadcast(Intent(notificationReceived).setPackage(app.packageName).putExtra("extra", bundleOf("jtbd" to "3, 1")))
        assertTrue("the received push's ids were not stored", AppSession.idleUntil { UserPreferences.jtbdLatestIds == "3,1" })

        val redeemed = app.getKoin().get<PublishSubject<Unit>>(KoinName.REWARDS_REDEEMED_SIGNAL.name).test()
        app.sendBroadcast(Intent(notificationReceived).setPackage(app.packageName).putExtra("extra", bundleOf("redeemed" to "true")))
        assertTrue("the rewards push was not signalled", AppSession.idleUntil { redeemed.valueCount() == 1 })
    }
}
