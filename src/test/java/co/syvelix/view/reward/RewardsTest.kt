package co.syvelix.view.reward

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.WalletApi
import co.syvelix.testing.AppSession
import co.syvelix.view.common.widgets.accountselector.AccountSelectorDialogFragment
import co.syvelix.view.main.MainActivity
import co.syvelix.view.reward.activities.RewardsActivityFragment
import co.syvelix.view.reward.overview.RewardOverviewFragment
import co.syvelix.view.reward.redeem.RewardsRedeemFragment
import co.syvelix.view.reward.redeem.RewardsRedeemSuccessFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.IOException
import java.time.Duration

/** Rewards through MainActivity's links: the universal link's deeplink_path (job 45) and redeeming (job 48). */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class RewardsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun open(link: String): MainActivity {
        AppSession.signIn()
        // Back within the PIN timeout, so the link is handled without asking for the PIN again.
        SecurePreferences.appBackgroundElapsedRealtime = SystemClock.elapsedRealtime()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
    }

    /** Runs the looper and its clock (the screens' coroutine delays) until [cond] holds. */
    private fun idle(cond: () -> Boolean) =
        AppSession.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond() }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T> MainActivity.find() = all(supportFragmentManager).filterIsInstance<T>().firstOrNull()

    @Test
    fun universalLinkOpensTheRewardsOverviewAndActivity() {
        val activity = open("https://localhost/app?deeplink_path=deeplink%2Frewards%2Factivity")
        assertTrue(idle { activity.find<RewardOverviewFragment>() != null && activity.find<RewardsActivityFragment>() != null })
    }

    @Test
    fun redeemShowsTheAmountThatIsCredited() {
        val activity = open("zipapp://deeplink/rewards")
        // The overview opens the redeem page by itself the first time the cashback is ready.
        assertTrue(idle { activity.find<RewardsRedeemFragment>()?.titleTv?.text?.toString() == "Redeem \$12 cashback" })
        activity.find<RewardsRedeemFragment>()!!.redeemBtn.performClick()
        assertTrue(idle { activity.find<AccountSelectorDialogFragment>()?.isResumed == true })
        activity.find<AccountSelectorDialogFragment>()!!.run { zipPayAccount.performClick(); continueButton.performClick() }

        assertTrue(idle { activity.find<RewardsRedeemSuccessFragment>()?.view != null })
        assertEquals("\$12 cashback redeemed to your Zip Pay account", activity.find<RewardsRedeemSuccessFragment>()!!.titleTv.text.toString())
        // The stand-in credited the same amount to the Zip Pay account, which had 750 available.
        var available: Double? = null
        activity.getKoin().get<WalletApi>().getWalletOverview()
            .subscribe { available = (it as? ApiSuccess)?.data?.accounts?.first { a -> a.consumerId == 500101 }?.balance?.available }
        assertTrue(idle { available != null })
        assertEquals(762.0, available!!, 0.001)
    }

    @Test
    fun redeemAnswersAgainAfterTheAccountsFetchFailed() {
        val activity = open("zipapp://deeplink/rewards")
        assertTrue(idle { activity.find<RewardsRedeemFragment>()?.titleTv?.text?.toString() == "Redeem \$12 cashback" })
        val redeem = activity.find<RewardsRedeemFragment>()!!
        val wallet = activity.getKoin().get<WalletRepository>()
        val loaded = wallet.receiver.value!!
        // The wallet's latest fetch failed, as it does when the network drops.
        wallet.receiver.accept(ApiError(IOException("offline")))
        redeem.redeemBtn.performClick()
        assertTrue(idle { redeem.loadingRedeemAnimTextTv.text.toString() == "Failed to Redeem" && redeem.redeemBtn.visibility == View.VISIBLE })

        // With the accounts back, the redeem button shown again still opens the account selector.
        wallet.receiver.accept(loaded)
        redeem.redeemBtn.performClick()
        assertTrue(idle { activity.find<AccountSelectorDialogFragment>()?.isResumed == true })
    }
}
