/*
 * Tests the Shop tab of MainActivity against StubServer: the explore feed's carousel, a Contentful
 * query flagged for cancelling, the shop browser's search page with typed results and history, and
 * which visited hosts go into the url history. shopTab signs in and selects the Shop tab. shown
 * finds a visible fragment anywhere in the nested fragment managers, withText finds a shown
 * TextView with exactly the given text, and pick clicks its nearest clickable ancestor. The search
 * tests move from ShopHomeFragment's fixed search field into ShopsWebFragment and drive its search
 * field and web view.
 */
package co.syvelix.view.shop

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.StartApp.Companion.visibleTexts
import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.testing.AppSession
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.main.MainActivity
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment
import co.syvelix.view.referfriend.v2.views.invite.ReferralInviteFragment
import co.syvelix.view.referfriend.v2.views.sendinvites.SendInvitesDialogFragment
import co.syvelix.view.referfriend.v2.views.sendinvites.SendInvitesSuccessFragment
import co.syvelix.view.shop.browser.ShopsWebFragment
import co.syvelix.view.shop.home.ShopHomeFragment
import com.contentful.java.cda.CDAClient
import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.CDAHttpException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowContentResolver
import stubserver.StubServer
import stubserver.l
import stubserver.m

/** The Shop tab against the stand-in server: the explore feed and its Contentful queries (job 36) and shop search (job 37). */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShopTabTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private inline fun <reified T : Fragment> MainActivity.shown(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isVisible }

    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun shopTab(): MainActivity {
        AppSession.signIn()
        // The tab is selected through bottomNav, as a user tap would; the tests then wait for the
        // shop screens with idleUntil.
        return AppSession.openMain().apply { bottomNav.selectedItemId = R.id.tab_shop }
    }

    @Test
    fun exploreFeedShowsTheLargeCarousel() {
        val activity = shopTab()
        assertTrue(idleUntil { visibleTexts(activity.window.decorView).containsAll(listOf("Volt Electronics", "Skyline Travel")) })
    }

    @Test
    fun aContentQueryFlaggedForCancellingEndsAsCancelled() {
        val contentful = AppSession.signIn().getKoin().get<CDAClient>()
        // runCatching captures what blockingFirst throws; a successful query leaves error null and
        // the assertion below fails.
        val error = runCatching { contentful.observe(CDAEntry::class.java).where("cancel_request", "true").all().blockingFirst() }.exceptionOrNull()
        // Requires a CDAHttpException with response code 600; any other exception type casts to
        // null and fails.
        assertEquals(600, (error as? CDAHttpException)?.responseCode())
    }

    @Test
    fun searchPageShowsTypedResultsAndHistoryThatCanBePicked() {
        UserPreferences.searchHasDismissedLearnMore = true // the user closed the "learn more" card before
        val activity = shopTab()
        check(idleUntil { activity.shown<ShopHomeFragment>() != null })
        // Tapping the fixed search field is what must open ShopsWebFragment with its search page.
        activity.shown<ShopHomeFragment>()!!.exploreFixedTopSearchTIL.editText!!.performClick()
        check(idleUntil { activity.shown<ShopsWebFragment>() != null })
        val browser = activity.shown<ShopsWebFragment>()!!
        val page = browser.searchPageFL
        assertTrue(idleUntil { page.isShown })

        // Typed results: the stand-in's merchant search and search suggestions.
        browser.searchET.setText("volt")
        assertTrue(idleUntil { visibleTexts(page).containsAll(listOf("Volt Electronics", "volt online")) })
        pick(page.withText("Volt Electronics")!!)
        // Picking a result hides the search page again.
        assertTrue(idleUntil { !page.isShown })
        // volt.example can't be reached from here, so the browser searches for it
        val searched = "http://127.0.0.1:8099/google/search?q=https%3A%2F%2Fvolt.example"
        // The exact url is compared: the picked merchant's address, url-encoded, is the q
        // parameter of the search url loaded instead.
        assertEquals(searched, shadowOf(browser.webView).lastLoadedUrl)

        // Back in the search field, the pick is in the history and can be picked again.
        browser.webView.requestFocus()
        // Focus first moves to the web view, so this request is a real focus change back to the
        // search field, after which the page must show again with the earlier pick listed.
        browser.searchET.requestFocus()
        assertTrue(idleUntil { page.isShown && page.withText("https://volt.example") != null })
        assertTrue(visibleTexts(page).contains(activity.getString(R.string.search_section_title_history)))
        // Loading a blank page first means the check below can only pass if picking the history
        // entry loads the search url again.
        browser.webView.loadUrl("about:blank")
        pick(page.withText("https://volt.example")!!)
        assertTrue(idleUntil { !page.isShown && shadowOf(browser.webView).lastLoadedUrl == searched })
    }

    @Test
    fun shopWhoseHostOnlyEndsLikeTheWalletDomainGoesToTheUrlHistory() {
        val activity = shopTab()
        check(idleUntil { activity.shown<ShopHomeFragment>() != null })
        activity.shown<ShopHomeFragment>()!!.exploreFixedTopSearchTIL.editText!!.performClick()
        check(idleUntil { activity.shown<ShopsWebFragment>() != null })
        val webView = activity.shown<ShopsWebFragment>()!!.webView

        // shoplocalhost is a shop of its own, not a host under the wallet's domain localhost.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.loadUrl("https://shoplocalhost/")
        // The history entry's label is the bare host, and it must be present for a host that only
        // ends like the wallet domain.
        assertTrue(idleUntil { UserPreferences.searchUrlHistory?.entries?.any { it.item.label == "shoplocalhost" } == true })
    }

    private fun pick(view: View) {
        var row: View = view
        // Climbs parents until one is clickable; if none is, the cast fails once the parent is no
        // longer a View.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
    }
}
