/*
 * Taps the in-store tab's generate-code button for the ZIP_MONEY account twice, against a
 * StubServer whose account data the test edits in place. With the account's payment-method flag
 * set false, the tap must open PaymentMethodExpiredDialogFragment. After that dialog is dismissed
 * and the flag is set true, the same tap must open TwoFactorDialogFragment. The test relies on the
 * server reading the shared state map when each request arrives, so editing the map between taps
 * changes the next response.
 */
package co.syvelix.view.instore.v2

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.testing.AppSession
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.instore.v2.paymentflow.PaymentMethodExpiredDialogFragment
import co.syvelix.view.main.MainActivity
import co.syvelix.view.mfa.TwoFactorDialogFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import stubserver.l
import stubserver.m

/** Job 27: the barcode token call's errors open their dialogs instead of a network-error snackbar. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class InStoreBarcodeErrorsTest {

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
     * Same depth-first walk as elsewhere: each fragment comes first, then its child manager's
     * fragments. Dialogs shown from nested fragments are therefore found.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    @Test
    fun noPaymentMethodAndUnverifiedSmsOpenTheirDialogs() {
        // Finds the account entry by id in the first user's accounts. first() throws if no entry
        // has that id.
        val zipMoney = server.state.users.first()["accounts"].l().map { it.m() }.first { it["id"] == "zm-100234" }
        zipMoney["\$hasPaymentMethod"] = false   // the Zip Money account has no payment method on file
        AppSession.signIn()
        val activity = AppSession.openMain()
        activity.bottomNav.selectedItemId = R.id.tab_in_store
        // Gives the first added fragment of the type anywhere in the tree, or null if there is
        // none.
        fun shown(type: Class<out Fragment>) = activity.supportFragmentManager.all().firstOrNull { type.isInstance(it) && it.isAdded }
        fun generateZipMoneyCode() {
            val overview = activity.selectedTabTopFragment as NewInStoreOverviewFragment
            // The card's adapter position is taken from the view model's account list, so that
            // list's order must match the adapter's. The view holder must also be laid out, or the
            // !! below throws.
            val position = overview.newInStoreViewModel.accounts.blockingFirst().indexOfFirst { it.productType == ProductType.ZIP_MONEY }
            overview.cardsRecyclerView.findViewHolderForAdapterPosition(position)!!.itemView
                .findViewById<View>(R.id.generateBarCodeButton).performClick()
        }
        // check, unlike assertTrue, throws with the given message when the button never appears.
        check(idleUntil {
            (activity.selectedTabTopFragment as? NewInStoreOverviewFragment)?.cardsRecyclerView?.findViewById<View>(R.id.generateBarCodeButton)?.isShown == true
        }) { "no payment code button" }

        generateZipMoneyCode()
        assertTrue(idleUntil { shown(PaymentMethodExpiredDialogFragment::class.java) != null })

        (shown(PaymentMethodExpiredDialogFragment::class.java) as PaymentMethodExpiredDialogFragment).dismiss()
        zipMoney["\$hasPaymentMethod"] = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the button takes one tap a second
        // Without the one-second wait above, this second tap would fall inside the button's
        // one-tap-a-second window.
        generateZipMoneyCode()
        assertTrue(idleUntil { shown(TwoFactorDialogFragment::class.java) != null })
    }
}
