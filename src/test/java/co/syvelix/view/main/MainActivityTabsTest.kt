/*
 * Signs in against a StubServer, opens MainActivity and checks that it starts on the dashboard
 * tab. It then selects each bottom-navigation tab in turn and checks that the tab's container
 * fragment is added and not hidden. Containers are looked up by a tag equal to their class name,
 * so the test depends on the activity adding them under that tag.
 */
package co.syvelix.view.main

import android.os.Looper
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.testing.AppSession
import co.syvelix.view.home.DashboardContainerFragment
import co.syvelix.view.instore.v2.NewInstoreContainerFragment
import co.syvelix.view.settings.SettingsContainerFragment
import co.syvelix.view.shop.ShopContainerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** With a signed-in session and the PIN passed, MainActivity opens on the dashboard and each tab shows its container. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MainActivityTabsTest {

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
    fun opensOnTheDashboardAndSwitchesTabs() {
        AppSession.signIn()

        val activity = AppSession.openMain()

        // A container that is missing, not added or hidden counts as not shown; the == true turns
        // a null lookup into false.
        fun shown(containerClass: Class<*>) =
            activity.supportFragmentManager.findFragmentByTag(containerClass.name)?.let { it.isAdded && !it.isHidden } == true

        assertEquals(R.id.tab_dashboard, activity.bottomNav.selectedItemId)
        assertTrue(shown(DashboardContainerFragment::class.java))

        // The list ends on the dashboard, so the last step checks that an already created
        // container is shown again when its tab is reselected.
        listOf(
            R.id.tab_shop to ShopContainerFragment::class.java,
            R.id.tab_in_store to NewInstoreContainerFragment::class.java,
            R.id.tab_settings to SettingsContainerFragment::class.java,
            R.id.tab_dashboard to DashboardContainerFragment::class.java
        ).forEach { (tab, container) ->
            activity.bottomNav.selectedItemId = tab
            // Idling applies the tab switch's fragment transaction before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("tab $tab shows ${container.simpleName}", shown(container))
        }
    }
}
