package co.syvelix.util.appboy

import android.content.Intent
import co.syvelix.AppTestRunner
import co.syvelix.testing.AppSession
import com.appboy.models.IInAppMessage
import com.appboy.models.MessageButton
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

/** Job 46: on the rate-us message, the positive button opens the store page and the negative one an email. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ZipInAppMessageManagerListenerTest {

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
    fun rateUsButtonsOpenTheStoreOrAnEmail() {
        val app = AppSession.signIn()
        AppSession.openMain()
        // What the Braze SDK hands the listener ZipApp registered: a message, then a tap on one of its buttons.
        val listener = app.getKoin().get<ZipInAppMessageManagerListener>()
        val message = object : IInAppMessage {
            override val extras = mapOf("iam_type" to "app review")
        }
        listener.onInAppMessageReceived(message)

        fun tap(button: Int): Intent {
            shadowOf(app).clearNextStartedActivities()
            listener.onInAppMessageButtonClicked(message, MessageButton(button), null)
            assertTrue(AppSession.idleUntil { shadowOf(app).peekNextStartedActivity() != null })
            return shadowOf(app).nextStartedActivity
        }
        assertEquals("http://play.google.com/store/apps/details?id=${app.packageName}", tap(1).dataString)
        assertTrue(tap(0).dataString!!.startsWith("mailto:"))
    }
}
