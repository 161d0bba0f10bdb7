/*
 * Runs the app's own Koin graph under Robolectric against a StubServer that is started before and
 * stopped after every test, so each test begins with fresh server state. The tests call
 * AuthManager, the APIs and the PIN subject directly, then pump the main looper until the
 * asynchronous work lands. await turns an Observable's first item or error into a Result, and data
 * unwraps an ApiSuccess from that Result. One test follows sign-in, the wallet and an in-store
 * payment; two follow how a logout and a refused token refresh end the session and restart the
 * launcher.
 */
package co.syvelix.data

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest
import co.syvelix.data.model.service.instore.CheckoutTokenRequest
import co.syvelix.data.model.service.wallet.Wallet
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.MfaVerifyRequest
import co.syvelix.data.service.WalletApi
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.di.LogoutReason
import co.syvelix.di.PincodeStatus
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.welcome.InitActivity
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import net.openid.appauth.AuthorizationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The app's sign-in, wallet overview, an in-store payment and the token refresh on the first PIN pass (job 13) go to the stand-in server and get its computed answers. */
@RunWith(AppTestRunner::class)
class StandInServerTest {

    /**
     * Assigned in startServer; tests reach into server.state to change what the server holds, such
     * as revoking a token.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Waits for the first item or error, running the main looper that AppAuth and the app post to. */
    private fun <T : Any> await(source: Observable<T>): Result<T> {
        // Stays null until one of the subscribe callbacks fires; the loop below polls it.
        var result: Result<T>? = null
        // take(1) ends the wait after the first item, even when the source would go on emitting.
        val disposable = source.take(1)
            .subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        // A 20-second deadline; if nothing arrives by then, result is still null and error()
        // throws IllegalStateException.
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            // Callbacks that are posted to the main looper only run when it is idled; without this
            // the wait would always time out. The sleep gives background network threads time to
            // work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Disposing after a result or a timeout stops a late emission from writing result once the
        // method has returned.
        disposable.dispose()
        return result ?: error("no answer in time")
    }

    /**
     * getOrThrow rethrows a failure, and the cast throws ClassCastException on an ApiError, so any
     * failed call fails the test at this point.
     */
    private fun <T : Any> data(source: Observable<ApiResult<T>>): T =
        (await(source).getOrThrow() as ApiSuccess<T>).data

    @Test
    fun signInThenWalletOverviewAndAnInStorePayment() {
        val koin = ApplicationProvider.getApplicationContext<ZipApp>().getKoin()
        val auth = koin.get<AuthManager>()

        // exceptionOrNull is null on success, which would fail the assertion below.
        val refused = await(auth.login("alex@example.com", "wrong").toObservable()).exceptionOrNull()
        assertTrue(refused is AuthorizationException && refused.errorDescription == "Invalid credentials")

        await(auth.login("alex@example.com", "Passw0rd!").toObservable()).getOrThrow()
        assertTrue(auth.isLoggedIn())

        val walletApi = koin.get<WalletApi>()
        // first throws NoSuchElementException if the wallet has no account for consumer 500101.
        fun available(wallet: Wallet) = wallet.accounts.first { it.consumerId == 500101 }.balance.available
        val before = available(data(walletApi.getWalletOverview()))
        // The account's starting balance on the server, compared to within 0.001.
        assertEquals(750.0, before, 0.001)

        // The in-store code needs this device verified by SMS first (job 29).
        val mfaApi = koin.get<MfaApi>()
        data(mfaApi.getMfaSendCode(500101))
        data(mfaApi.getMfaVerification(MfaVerifyRequest("robolectric-device", "123456", 500101)))

        val checkout = koin.get<CheckoutRepository>()
        // The token's sessionId ties the order lookups below to this checkout.
        val token = data(checkout.getCheckoutToken(CheckoutTokenRequest(500101, "robolectric-device", null)))
        var order = data(checkout.checkoutInstoreOrder(InstoreCheckoutOrderRequest(500101, token.sessionId)))
        // The order may not be found on the first lookup; this makes up to three more, so at most
        // four lookups in all.
        repeat(3) { if (!order.orderFound) order = data(checkout.checkoutInstoreOrder(InstoreCheckoutOrderRequest(500101, token.sessionId))) }
        assertTrue(order.orderFound)

        data(checkout.confirmInstoreOrder(order.id, 500101))
        // Confirming must lower the balance by exactly the order amount; for example, an order of
        // 20.0 would leave 730.0.
        assertEquals(before - order.amount, available(data(walletApi.getWalletOverview())), 0.001)
    }

    @Test
    fun logOutClearsTheSessionAndRestartsTheLauncher() {
        val app = ApplicationProvider.getApplicationContext<ZipApp>()
        val koin = app.getKoin()
        val auth = koin.get<AuthManager>()
        await(auth.login("alex@example.com", "Passw0rd!").toObservable()).getOrThrow()
        // Kept so the test can show that the PIN pass replaced it.
        val signInRefreshToken = auth.authState.refreshToken
        // Fetched by the Koin name the app uses, so onNext reaches the app's own subscribers.
        val pin = koin.get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name).apply { onNext(PincodeStatus.PASSED) }
        // The PIN passing refreshes the token; let that finish first.
        val settle = System.currentTimeMillis() + 1_000
        // Waits at least one second, then for as long as a refresh is in flight; there is no upper
        // bound.
        while (System.currentTimeMillis() < settle || auth.isTokenRefreshInFlight) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(auth.authState.refreshToken != signInRefreshToken && auth.isLoggedIn())

        auth.logout()
        // Lets the work that logout posts run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PincodeStatus.REQUIRED, pin.value)
        // Takes the next activity that was started from the application context.
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(InitActivity::class.java.name, restart.component?.className)
        assertEquals(LogoutReason.GENERAL_LOGOUT.name, restart.getStringExtra("LOGOUT_REASON"))
        assertFalse(auth.isLoggedIn())
    }

    @Test
    fun aRefreshTheServerRefusesOnTheFirstPinPassForcesLogout() {
        val app = ApplicationProvider.getApplicationContext<ZipApp>()
        val koin = app.getKoin()
        val auth = koin.get<AuthManager>()
        await(auth.login("alex@example.com", "Passw0rd!").toObservable()).getOrThrow()
        // The server will refuse this refresh token, so the refresh that the PIN pass triggers
        // fails.
        server.state.revoke(auth.authState.refreshToken!!)
        koin.get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name).onNext(PincodeStatus.PASSED)

        var restart: Intent? = null
        // nextStartedActivity consumes what it returns, so the first intent found is kept across
        // polls; the lambda reports true once one has been seen.
        assertTrue(idleUntil { restart = restart ?: shadowOf(app).nextStartedActivity; restart != null })
        assertEquals(InitActivity::class.java.name, restart!!.component?.className)
        // Differs from the GENERAL_LOGOUT reason that a user-requested logout carries.
        assertEquals(LogoutReason.FORCE_LOGOUT.name, restart!!.getStringExtra("LOGOUT_REASON"))
        assertFalse(auth.isLoggedIn())
    }
}
