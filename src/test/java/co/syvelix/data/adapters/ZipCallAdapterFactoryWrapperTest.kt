/*
 * Checks ZipCallAdapterFactoryWrapper through a real Retrofit talking to the JDK's HttpServer on a
 * free loopback port. /token answers a fixed JSON body and /gone answers 404 with no body. The
 * wrapper wraps RxJava2CallAdapterFactory and is given a forceLogout subject and a refresh stream
 * that never emits. Each test takes the single item the Observable emits and checks that it is
 * ApiSuccess or ApiError, with the stream ending without an error.
 */
package co.syvelix.data.adapters

import android.app.Application
import co.syvelix.AppTestRunner
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.instore.CheckoutToken
import co.syvelix.data.model.service.instore.KotshiCheckoutTokenJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.net.InetSocketAddress
import net.openid.appauth.TokenResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET

/** How every backend call's result reaches the app: a body, an HTTP error and a network failure become ApiResult items. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class ZipCallAdapterFactoryWrapperTest {

    /**
     * The paths resolve against a base URL that ends in a slash.
     */
    interface TokenApi {
        @GET("token")
        fun token(): Observable<ApiResult<CheckoutToken>>

        @GET("gone")
        fun gone(): Observable<ApiResult<CheckoutToken>>
    }

    /**
     * Port 0 lets the OS choose a free port, which is read back below. JUnit creates a new
     * instance for each test, so each test gets its own started server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/token") { exchange ->
            val body = """{"token":"123456","session_id":"s-1","expiry_seconds":60.0}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // A length of -1 sends no body; close ends the exchange.
        createContext("/gone") { exchange -> exchange.sendResponseHeaders(404, -1); exchange.close() }
        start()
    }
    /**
     * Holds no value until something publishes; the 404 test checks that nothing did.
     */
    private val forceLogout = BehaviorSubject.create<Boolean>()

    private fun api(baseUrl: String): TokenApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(ZipCallAdapterFactoryWrapper(RxJava2CallAdapterFactory.create(), forceLogout, Observable.never<ApiResult<TokenResponse>>()))
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder()
            .add(JsonAdapter.Factory { type, _, _ -> if (type == CheckoutToken::class.java) KotshiCheckoutTokenJsonAdapter() else null })
            .build()))
        .build()
        .create(TokenApi::class.java)

    /**
     * Declared after server, so the port is already bound when this initializer runs.
     */
    private val api = api("http://127.0.0.1:${server.address.port}/")

    /**
     * stop(0) stops at once; in the network-failure test the server is already stopped.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun aBodyBecomesApiSuccess() {
        val result = api.token().test().assertComplete().values().single()
        assertEquals("s-1", ((result as ApiSuccess).data).sessionId)
    }

    @Test
    fun anHttpErrorBecomesOneApiErrorAndTheStreamCompletes() {
        val result = api.gone().test().assertNoErrors().assertComplete().values().single()
        assertEquals(404, ((result as ApiError).throwable as HttpException).code())
        // A 404 must not publish a forced logout.
        assertTrue(forceLogout.value == null)
    }

    @Test
    fun aNetworkFailureBecomesApiError() {
        // With the server stopped the connection fails, and that IOException must arrive as an
        // ApiError item.
        server.stop(0)
        val result = api.token().test().assertNoErrors().values().single()
        assertTrue((result as ApiError).throwable is IOException)
    }
}
