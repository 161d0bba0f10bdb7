/*
 * Runs the invite-friend deep link end to end. A contacts provider answering every query and a
 * granted READ_CONTACTS permission supply one contact, and referral copy is seeded in
 * UserPreferences. Once a customer id is stored, MainActivity receives the link through
 * onNewIntent. The test then checks the Shop tab and the referral screen, picks the contact on the
 * invite screen, confirms in the send dialog, and reads the StubServer state to find the contact's
 * email stored under the user's referral. fragments, shown and withText search nested fragment
 * managers and view trees; pick clicks the nearest clickable ancestor.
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowContentResolver
import stubserver.StubServer
import stubserver.l
import stubserver.m

/** Jobs 45 and 50, in a JVM of their own (a second start of the referral screen in one JVM never got the customer id). */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ReferralInviteTest {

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
        // A match needs the exact text and isShown, so hidden views with the same label are
        // skipped; groups are searched depth first and the first hit is returned.
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Jobs 45 and 50: explore/invite-friend opens the referral screen on the Shop tab; a picked contact is invited. */
    @Test
    fun inviteFriendLinkOpensTheReferralScreenWhichInvitesAPickedContact() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The device's contacts: Ann, with a name row and an email row.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            // Every query, whatever its uri or selection, gets the same two rows for contact id 7,
            // one name row and one email row; MatrixCursor rejects a row whose length differs from
            // the column count, so the caller's projection must have six columns.
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
                addRow(arrayOf(7, "Ann Lee", StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann", "Lee"))
                addRow(arrayOf(7, "Ann Lee", Email.CONTENT_ITEM_TYPE, "ann@example.org", null, null))
            }
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, v: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val app = AppSession.signIn()
        // The referral copy that a Braze push stores (job 44).
        UserPreferences.referral = ReferAFriendModel("Give \$10", "Join me", "Get \$10 off", "Invite friends")
        val main = AppSession.openMain()
        // check fails the test as a setup error if no customer id is stored within idleUntil's
        // wait, before the link is ever sent.
        check(idleUntil { UserPreferences.customerId != null })
        // onNewIntent is protected, so reflection calls it on the already running activity, the
        // way a link arrives while the app is open.
        ReflectionHelpers.callInstanceMethod<Unit>(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java,
            Intent(app, MainActivity::class.java).setData(Uri.parse("zipapp://deeplink/explore/invite-friend"))))
        check(idleUntil { main.shown<ReferralHomeFragment>() != null })
        // The link must also switch the bottom navigation to the Shop tab, not only add the
        // referral screen.
        assertEquals(R.id.tab_shop, main.bottomNav.selectedItemId)
        assertTrue(idleUntil { visibleTexts(main.window.decorView).contains("Give \$20, get rewarded") })

        val invite = main.findViewById<View>(R.id.referralSendInvitesBtn)
        // The invite button is clicked only once it is shown, since performClick on a hidden view
        // would not reflect what a user can reach.
        check(idleUntil { invite.isShown })
        invite.performClick()
        check(idleUntil { main.shown<ReferralInviteFragment>()?.view?.withText("Ann Lee") != null })
        pick(main.shown<ReferralInviteFragment>()!!.view!!.withText("Ann Lee")!!)
        main.shown<ReferralInviteFragment>()!!.sendInvitesBtn.performClick()
        check(idleUntil { fragments(main.supportFragmentManager).any { it is SendInvitesDialogFragment } })
        fragments(main.supportFragmentManager).filterIsInstance<SendInvitesDialogFragment>().first().confirmBtn.performClick()
        assertTrue(idleUntil { main.shown<SendInvitesSuccessFragment>()?.view?.withText("Invites sent") != null })
        // The server state is read through l and m down to the last refereeDetails entry of the
        // user's referral; its email must be the address from the contact's email row.
        assertEquals("ann@example.org", server.state.user("alex@example.com")!!["referral"].m()["refereeDetails"].l().last().m()["email"])
    }

    private fun pick(view: View) {
        var row: View = view
        // Climbs parents until one is clickable; if none is, the cast fails once the parent is no
        // longer a View.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
    }
}
