/*
 * Signs in, opens MainActivity and finds the DashboardFragment nested inside one of its fragments.
 * It waits for the discovery list to show rows, checks the first row's texts, and taps it. It
 * expects NativeTileActivity to start, builds that activity from the captured intent, and waits
 * until its WebView has loaded the article page from the local server. idleUntil runs the main
 * looper between checks, so background loads can finish.
 */
package co.syvelix.view.home

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import co.syvelix.AppTestRunner
import co.syvelix.StartApp.Companion.visibleTexts
import co.syvelix.testing.AppSession
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.home.contentful.NativeTileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Job 43: the dashboard's discovery list shows the stand-in's native tile, and a tap opens it in NativeTileActivity. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DashboardNativeTileTest {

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
    fun nativeTileTapOpensItsPage() {
        AppSession.signIn()
        val activity = AppSession.openMain()
        // firstNotNullOf throws NoSuchElementException if no top-level fragment has a
        // DashboardFragment child.
        val dashboard = activity.supportFragmentManager.fragments.firstNotNullOf { f ->
            f.childFragmentManager.fragments.filterIsInstance<DashboardFragment>().firstOrNull()
        }
        val list = dashboard.discoverRV
        // The rows come from server data loaded off the main thread, so the test waits until the
        // list is shown and has at least one child.
        assertTrue(idleUntil { list.isShown && list.childCount > 0 })
        // The stand-in's native tile (tile-native-1) comes first, before the large and medium tiles.
        val tileView = list.getChildAt(0)
        // The tile's text contains a real line break, so the expected string includes it.
        assertTrue(visibleTexts(tileView).containsAll(listOf("Guides", "Own it now,\npay later")))
        // The started-activity queue is emptied first. Otherwise the PIN screen launched by
        // openMain would satisfy the check at 651 before the tap did anything.
        while (shadowOf(activity).nextStartedActivity != null) Unit // the PIN screen openMain answered
        tileView.performClick()
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NativeTileActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(NativeTileActivity::class.java, started).setup().get()
        // A depth-first search that returns the first WebView under the given view.
        fun webView(v: View): WebView? =
            v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
        assertTrue(idleUntil {
            // == true turns a missing WebView or a null URL into false, so the wait keeps going.
            webView(page.window.decorView)?.let { shadowOf(it).lastLoadedUrl }?.startsWith("http://127.0.0.1:8099/web/articles/pay-later") == true
        })
    }
}
