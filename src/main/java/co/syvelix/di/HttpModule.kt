/*
 * Builds the app's HTTP stack for Koin. One shared base OkHttpClient with no proxy is turned into
 * per-backend clients that differ in timeouts, headers and response-rewriting interceptors, and
 * each client is paired with a Retrofit instance cut from one shared builder. HttpModule's getters
 * create the Retrofit service interfaces, and apiModule registers each of them as a singleton.
 * Requests to the three API hosts get a Bearer token from AuthManager, waiting first if a token
 * refresh is in flight. Nested interceptors turn empty or 204 responses from specific endpoints
 * into bodies or status codes the callers can parse. Construction also builds the Contentful
 * client with its proxy interceptor and installs the process-wide Picasso singleton, so HttpModule
 * must be created only once, after ZipApp.context and its injected dependencies exist.
 */
package co.syvelix.di

import android.net.Uri
import android.provider.Settings

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.auth.UnsafeOkHttpClient
import co.syvelix.data.adapters.ZipCallAdapterFactoryWrapper
import co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderApi
import co.syvelix.data.model.service.checkout.instore.emptyCheckoutOrderResponseJSON
import co.syvelix.data.model.service.checkout.qr.QrOrderApi
import co.syvelix.data.model.service.instore.CheckoutTokenApi
import co.syvelix.data.model.service.reward.RewardBalance
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.service.AccountsApi
import co.syvelix.data.service.AccountsV3Api
import co.syvelix.data.service.BrazeApi
import co.syvelix.data.service.ClientAuthApi
import co.syvelix.data.service.CustomerApi
import co.syvelix.data.service.CustomerOperationsApi
import co.syvelix.data.service.GoogleSearchApi
import co.syvelix.data.service.MerchantSearchApi
import co.syvelix.data.service.MerchantsApi
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.OffersApi
import co.syvelix.data.service.ReferralApi
import co.syvelix.data.service.RepaymentMethodsApi
import co.syvelix.data.service.RewardApi
import co.syvelix.data.service.StaticApi
import co.syvelix.data.service.StoresApi
import co.syvelix.data.service.VirtualCardApi
import co.syvelix.data.service.WalletApi
import co.syvelix.globalLargeMemoryDevice
import co.syvelix.util.AuthRequestCancelledException
import co.syvelix.util.ZipLogger
import co.syvelix.view.giftcards.GiftcardsOrderApi

import com.contentful.java.cda.CDAClient
import com.squareup.moshi.Moshi
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import net.openid.appauth.TokenResponse

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONArray
import org.koin.dsl.module.module
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Properties and init blocks run top to bottom at construction, so every interceptor, client and
 * Retrofit must be declared before the first field that uses it. Moving the Contentful init block
 * above contentfulProxyInterceptor, or the Picasso init block above cacheHttpClient, would read
 * fields that are not yet set. The class and its service getters are open, so a subclass can
 * override individual services.
 */
open class HttpModule : ZipLogger, KoinComponent {

    /**
     * Resolved lazily by Koin on first use, which is the first intercepted API request, not
     * construction.
     */
    private val am: AuthManager by inject()

    /**
     * First read during construction, when loggingOnlyClient is built, so httpClientModule must
     * already be loaded. Every client below derives from it through newBuilder, which shares its
     * connection pool and dispatcher.
     */
    private val baseOkHttpClient: OkHttpClient by inject()
    private val unsafeOkHttpClient = UnsafeOkHttpClient.getUnsafeOkHttpClient()

    /**
     * Looked up by Koin name. Although both are lazy, they are read while retrofitBuilder is
     * initialised, so they must be registered before HttpModule is created.
     */
    private val forceLogoutSubject: BehaviorSubject<Boolean> by inject(KoinName.FORCE_LOGOUT.name)
    private val tokenResponseBroadcast: Observable<ApiResult<TokenResponse>> by inject(KoinName.ACCESS_TOKEN.name)


    /**
     * Base URL shared by apiV3Retrofit, cardsRetrofit and qrRetrofit. Its host is also one of the
     * three hosts that receive the Bearer token.
     */
    private val apiV3BaseUrl = app.getString(R.string.zip_api_v3_url)
    internal val apiHost = Uri.parse(app.getString(R.string.api_host)).host // Must match with OKHttp HttpUrl host
    internal val apiV3Host = Uri.parse(apiV3BaseUrl).host // Must match with OKHttp HttpUrl host
    internal val beamApiHost = Uri.parse(app.getString(R.string.beam_api_host)).host // Must match with OKHttp HttpUrl host
    /**
     * The resource is formatted with "/connect/" as its argument, and the result becomes
     * authApiRetrofit's base URL. Retrofit requires a base URL's path to end in "/".
     */
    private val tokenEndpointUri = app.getString(R.string.oidc_host, "/connect/")

    /**
     * Returns the HTTP 'Authorization' header string built from the current access token
     *
     * e.g. "Bearer DKGa8gjda.dkfj89ruusjf.kjdfhh"
     *
     * Or null if there is no access token
     */
    val apiAuthHeaderString: String?
        get() {
            // Read from AuthManager on every call rather than cached, so a request sent after a
            // refresh picks up the new token.
            val accessToken: String? = am.authState.accessToken
            return if (accessToken != null){
                toAuthHeaderString(accessToken)
            } else {
                null
            }
        }

    /**
     * The Contentful proxy token also goes through this, so that header takes the same "Bearer
     * <token>" form.
     */
    private fun toAuthHeaderString(token: String): String {
        return "Bearer $token"
    }

    /**
     * Intercepts API requests and adds the appropriate access token
     *
     * Should only be in use when directed towards this specific API
     *  -> else the token would be leaked to other 3rd parties
     */
    private val apiAuthInterceptor = Interceptor { chain ->
        val request: Request = chain.request()

        // Check if it's a target ZIP API
        if (request.url().host() !in listOf(apiHost, apiV3Host, beamApiHost)) {
            // Any other host passes through untouched, with no token and no AuthManager checks. If
            // referral_base_url's host is not one of the three, referral requests on apiHttpClient
            // go out without a token.
            return@Interceptor chain.proceed(request)
        }

        // Reads apiAuthHeaderString at call time, so after waitForTokenRefresh it sees the
        // refreshed token. header() replaces any existing Authorization value instead of adding a
        // second one. A null token fails the request with IllegalStateException rather than
        // sending it without a token.
        fun proceedWithCurrentToken(request: Request): Response {
            val headerString = apiAuthHeaderString
            if (headerString != null) {
                val reqBuilder: Request.Builder = request.newBuilder()
                reqBuilder.header("Authorization", headerString)
                return chain.proceed(reqBuilder.build())
            } else {
                throw IllegalStateException("attempted to attach auth header to API request but the access token was null")
            }

        }
        // blockingSingle parks the OkHttp thread until nextTokenBroadcast completes, and it
        // requires exactly one emitted item. An ApiError outcome becomes an
        // AuthRequestCancelledException carrying the refresh's throwable. Any other outcome
        // continues with whatever token AuthManager now holds.
        fun waitForTokenRefresh(request: Request): Response {
            val tokenRefreshOutcome = am.nextTokenBroadcast.blockingSingle()
            if (tokenRefreshOutcome is ApiError) {
                throw AuthRequestCancelledException(
                    "waiting for an in-flight token refresh to complete, but it failed",
                    tokenRefreshOutcome.throwable
                )
            }
            return proceedWithCurrentToken(request)
        }

        // This check comes before the in-flight check. Once AuthManager has flagged its init-time
        // refresh as failed, every API request fails at once instead of waiting or sending a
        // token.
        if(am.shouldCancelAuthRequest) {
            throw AuthRequestCancelledException("AuthManager.init token refresh failed")
        }
        // Example: two requests that arrive during a refresh both block in waitForTokenRefresh,
        // then both send the new token. With no refresh running, the current token is attached
        // straight away. The when is the lambda's last expression, so its Response is the
        // interceptor's result.
        when(am.isTokenRefreshInFlight) {
            true -> waitForTokenRefresh(request)
            false -> proceedWithCurrentToken(request)
        }
    }

    /**
     * Sends the gift-card API key as the raw Authorization value, with no "Bearer" prefix. It is
     * added to every request on giftcardHttpClient, whatever the host.
     */
    private val giftcardsAuthInterceptor = Interceptor { chain ->
        val req = chain.request().newBuilder()
            .header("Authorization", app.getString(R.string.giftcards_api_key))
        chain.proceed(req.build())
    }

    /**
     * On qrCheckoutHttpClient this runs before apiAuthInterceptor, so v3 requests carry both this
     * key and the user's Bearer token.
     */
    private val qrAuthInterceptor = Interceptor { chain ->
        val req = chain.request().newBuilder()
            .header("X-Zip-Api-Key", app.getString(R.string.qr_api_key))
        chain.proceed(req.build())
    }

    // Sends the Android ID as the device token
    private val deviceTokenInterceptor = Interceptor { chain ->
        val reqBuilder: Request.Builder = chain.request().newBuilder()
        // Read from secure settings on every request; header() replaces any existing value.
        val id = Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID)
        val requestWithToken: Request =
            reqBuilder.header("x-zip-device-token", id).build()
        chain.proceed(requestWithToken)
    }

    private val customerIdInterceptor = Interceptor { chain ->
        val requestBuilder: Request.Builder = chain.request().newBuilder()
        // Read per request, so a change to the stored id applies to the next call. With no stored
        // id, the header is still sent, with an empty value.
        val customerId = UserPreferences.customerId
        requestBuilder.header("Customer-Id", customerId.orEmpty())
        val requestWithCustomerId = requestBuilder.build()
        chain.proceed(requestWithCustomerId)
    }

    /**
     * Waits for the next token refresh outcome, then adds the auth token
     */
    private val clientAuthInterceptor = Interceptor { chain ->

        fun proceedWithCurrentToken(request: Request): Response {
            // As in apiAuthInterceptor, this throws if the token is still null after the refresh
            // outcome arrives.
            val headerString = apiAuthHeaderString
            if (headerString != null) {
                val reqBuilder: Request.Builder = request.newBuilder()
                reqBuilder.header("Authorization", headerString)
                return chain.proceed(reqBuilder.build())
            } else {
                throw IllegalStateException("attempted to attach auth header to API request but the access token was null")
            }

        }
        // Unlike apiAuthInterceptor, this applies to every host and always waits for the next
        // refresh outcome, even when none is in flight. It rethrows the refresh's own throwable
        // unwrapped, so clientAuthApi callers see the original error.
        fun waitForTokenRefresh(request: Request): Response {
            val tokenRefreshOutcome = am.nextTokenBroadcast.blockingSingle()
            if (tokenRefreshOutcome is ApiError) {
                throw tokenRefreshOutcome.throwable
            }
            return proceedWithCurrentToken(request)
        }

        // wait for the next token refresh outcome before progressing this request
        return@Interceptor waitForTokenRefresh(chain.request())
    }


    /**
     * The nested interceptor objects hold no state, so one instance is shared by every client that
     * adds it. For example, FreezeCardResponseInterceptor is on both apiHttpClient and
     * cardsHttpClient.
     */
    private val repaymentScheduleApiInterceptor = RepaymentScheduleApiInterceptor

    private val rewardBalanceApiInterceptor = RewardBalanceApiInterceptor

    private val referralEmptyResponseInterceptor = ReferralEmptyResponseInterceptor

    private val freezeCardResponseInterceptor = FreezeCardResponseInterceptor

    private val checkoutOrderEmptyResponseInterceptor = CheckoutOrderEmptyResponseInterceptor


    /**
     * Cancels requests flagged with "cancel_request" and redirects requests flagged with
     * "proxy_enabled" to the Contentful proxy
     */
    private val contentfulProxyInterceptor = Interceptor { chain ->
        var request: Request = chain.request()

        // Only the presence of proxy_enabled is checked, so any value, even an empty one, counts.
        // cancel_request must parse as true, case-insensitively; a missing or other value lets the
        // request proceed.
        val shouldGoThroughProxy = request.url().queryParameter("proxy_enabled") != null
        val shouldCancelRequest = request.url().queryParameter("cancel_request")?.toBoolean()

        if (shouldCancelRequest == true) {
            // Answers locally without touching the network: a synthetic response with status 600,
            // the original request and an empty body.
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(600).message("Cancelling contentful proxy request")
                .body(ResponseBody.create(null, "")).build()
        } else {
            if (shouldGoThroughProxy) {
                // content_type is required here; a proxied request without it throws a
                // NullPointerException.
                val contentType = request.url().queryParameter("content_type")!!
                val ids = request.url().queryParameter("ids")
                // Example: ids=abc,def becomes the JSON array ["abc","def"], which URLEncoder
                // turns into %5B%22abc%22%2C%22def%22%5D for the proxy's ids parameter.
                val idsArray = JSONArray(ids?.split(","))
                val encodedIds = URLEncoder.encode(idsArray.toString(), "utf-8")
                // Builds a fresh GET instead of modifying the original, so the SDK's path, other
                // query parameters and headers are dropped. Only contentType, ids and the proxy's
                // own Bearer token are sent.
                request = Request.Builder()
                    .url("${app.getString(R.string.contentful_proxy_host)}?contentType=$contentType&ids=$encodedIds")
                    .addHeader("Content-Type", "charset=UTF-8")
                    .addHeader("Authorization", toAuthHeaderString(app.getString(R.string.contentful_proxy_api_token)))
                    .get()
                    .build()
            }
            // Requests without either flag reach the configured Contentful endpoint unchanged.
            chain.proceed(request)
        }
    }

    // User-Agent interceptor that prepends the ZipAppName/version to any calls we make
    private val userAgentPrefix = "${app.getString(R.string.app_name)}/1.3.3.2"
    private val userAgentInterceptor = Interceptor { chain ->
        var request: Request = chain.request()
        val userAgent = request.header("User-Agent")
        if (userAgent != null) {
            request = request.newBuilder()
                .header("User-Agent", "$userAgentPrefix $userAgent")
                .build()
        }
        chain.proceed(request)
    }

    /**
     * Hook for adding logging interceptors; this build adds none
     */
    private fun addLoggingInterceptor(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Every client, including the Contentful call factory, is built through this method, so an
        // interceptor added here would reach all of them.
        return builder
    }

    /**
     * Added as a network interceptor on cacheHttpClient, so it rewrites the response before
     * OkHttp's cache stores it. Cached images are then served for a day without going to the
     * network.
     */
    private val provideCacheInterceptor = ProvideCacheInterceptor

    /**
     * Inherits only the base client's settings: no auth, no User-Agent prefix and the base
     * timeouts. Used for stores, static assets, Braze, merchant search and deals.
     */
    private val loggingOnlyClient: OkHttpClient = addLoggingInterceptor(baseOkHttpClient.newBuilder())
        .build()

    /**
     * Application interceptors run in the order added on the way out and in reverse on the way
     * back. So the Authorization header is set first, while freezeCardResponseInterceptor is the
     * first to see a response, followed by the referral, checkout order and repayment schedule
     * interceptors.
     */
    private val apiHttpClient =
        addLoggingInterceptor(
            baseOkHttpClient.newBuilder()
                .readTimeout(1, TimeUnit.MINUTES)
                .connectTimeout(1, TimeUnit.MINUTES)
                .addNetworkInterceptor(userAgentInterceptor)
                .addInterceptor(apiAuthInterceptor)
                .addInterceptor(repaymentScheduleApiInterceptor)
                .addInterceptor(checkoutOrderEmptyResponseInterceptor)
                .addInterceptor(referralEmptyResponseInterceptor)
                .addInterceptor(freezeCardResponseInterceptor)

        ).build()


    /**
     * Gift-card requests get the API key header but no user token.
     */
    private val giftcardHttpClient = addLoggingInterceptor(
        baseOkHttpClient.newBuilder()
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(giftcardsAuthInterceptor)
    ).build()

    /**
     * Shared by qrRetrofit, which serves both QrOrderApi and AccountsV3Api.
     */
    private val qrCheckoutHttpClient = addLoggingInterceptor(
        baseOkHttpClient.newBuilder()
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(qrAuthInterceptor)
            .addInterceptor(apiAuthInterceptor)
    ).build()

    /**
     * Adds the device token and Customer-Id headers around the Bearer token. The block/unblock
     * rewrite is added last, so it sees the network response first.
     */
    private val cardsHttpClient =
        addLoggingInterceptor(
            baseOkHttpClient.newBuilder()
                .readTimeout(1, TimeUnit.MINUTES)
                .connectTimeout(1, TimeUnit.MINUTES)
                .addNetworkInterceptor(userAgentInterceptor)
                .addInterceptor(deviceTokenInterceptor)
                .addInterceptor(apiAuthInterceptor)
                .addInterceptor(customerIdInterceptor)
                .addInterceptor(freezeCardResponseInterceptor)
        ).build()

    /**
     * Only for the token endpoint; every request first waits for the next refresh outcome through
     * clientAuthInterceptor.
     */
    private val authHttpClient =
        addLoggingInterceptor(
            baseOkHttpClient.newBuilder()
                .readTimeout(1, TimeUnit.MINUTES)
                .connectTimeout(1, TimeUnit.MINUTES)
                .addNetworkInterceptor(userAgentInterceptor)
                .addInterceptor(clientAuthInterceptor)
        ).build()

    /**
     * Longer timeouts but no interceptors, so no auth, device or User-Agent headers are added.
     */
    private val googleSearchClient = addLoggingInterceptor(
        baseOkHttpClient.newBuilder().readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
    ).build()

    /**
     * The only client carrying rewardBalanceApiInterceptor. The token is attached because
     * beamApiHost is one of apiAuthInterceptor's three hosts.
     */
    private val beamHttpClient =
        addLoggingInterceptor( baseOkHttpClient.newBuilder()
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(apiAuthInterceptor)
            .addInterceptor(rewardBalanceApiInterceptor)
        ).build()

    // Client with a 30 MB disk cache, used for image downloads
    val cacheHttpClient: OkHttpClient = addLoggingInterceptor(
        baseOkHttpClient
            .newBuilder()
            .addNetworkInterceptor(provideCacheInterceptor)
            .cache(Cache(app.cacheDir, 30 * 1024 * 1024L))
    ).build()

    /**
     * Keeps the base timeouts and only prefixes the User-Agent; no interceptor on it adds a token.
     */
    val webViewHttpClient: OkHttpClient = baseOkHttpClient
            .newBuilder()
            .addNetworkInterceptor(userAgentInterceptor)
            .build()

    /**
     * Assigned once, in the init block below, as Kotlin requires before construction ends.
     */
    val contentfulClient: CDAClient

    init {
        val contentfulClientBuilder = CDAClient.builder()
            .setSpace(app.getString(R.string.contentful_space_id))
            .setToken(app.getString(R.string.contentful_delivery_api_access_token))
            .setEnvironment(app.getString(R.string.contentful_environment))
            .setEndpoint(app.getString(R.string.contentful_delivery_api_endpoint))

        // Starts from the SDK's own call factory builder and adds contentfulProxyInterceptor,
        // which handles the proxy_enabled and cancel_request query flags. setCallFactory must be
        // called before build() for the interceptor to take part.
        val contentfulProxyOkHttpCallFactoryBuilder = contentfulClientBuilder.defaultCallFactoryBuilder()
            .addInterceptor(contentfulProxyInterceptor)
            .let {
                addLoggingInterceptor(it)
            }

        contentfulClientBuilder.setCallFactory(contentfulProxyOkHttpCallFactoryBuilder.build())
        contentfulClient = contentfulClientBuilder.build()
    }



    /**
     * Retrofit.Builder is mutable and shared. Each Retrofit below sets its own client and base URL
     * on this builder and builds immediately, so declaration order decides what each build
     * contains. Calls subscribe on Schedulers.io(), and the adapter is wrapped with the
     * force-logout subject and the token broadcast.
     */
    private val retrofitBuilder = Retrofit.Builder()
        .addCallAdapterFactory(
            ZipCallAdapterFactoryWrapper(
                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()),
                forceLogoutSubject,
                tokenResponseBroadcast
            )
        )
        .addConverterFactory(
            MoshiConverterFactory.create(
                get<Moshi>()
            )
        )
    /**
     * Uses apiHttpClient, so requests to api_host get the Bearer token and all of that client's
     * response rewrites.
     */
    private val walletRetrofit: Retrofit = retrofitBuilder
        .client(apiHttpClient)
        .baseUrl(app.getString(R.string.api_host))
        .build()
    private val giftcardRetrofit: Retrofit = retrofitBuilder
        .client(giftcardHttpClient)
        .baseUrl(app.getString(R.string.giftcards_api_host))
        .build()
    private val storesRetrofit: Retrofit = retrofitBuilder
        .client(loggingOnlyClient)
        .baseUrl(app.getString(R.string.zip_base_url))
        .build()
    private val staticAssetsRetrofit: Retrofit = retrofitBuilder
        .client(loggingOnlyClient)
        .baseUrl(app.getString(R.string.static_assets_url))
        .build()

    private val brazeRetrofit: Retrofit = retrofitBuilder
        .client(loggingOnlyClient)
        .baseUrl(app.getString(R.string.braze_rest_api_url))
        .build()

    private val apiV3Retrofit: Retrofit = retrofitBuilder
        .client(apiHttpClient)
        .baseUrl(apiV3BaseUrl)
        .build()

    /**
     * Same base URL as apiV3Retrofit but a different client, so VirtualCardApi requests also carry
     * the device token and Customer-Id.
     */
    private val cardsRetrofit: Retrofit = retrofitBuilder
        .client(cardsHttpClient)
        .baseUrl(apiV3BaseUrl)
        .build()

    private val authApiRetrofit: Retrofit = retrofitBuilder
            .client(authHttpClient)
            .baseUrl(tokenEndpointUri)
            .build()

    private val qrRetrofit: Retrofit = retrofitBuilder
        .client(qrCheckoutHttpClient)
        .baseUrl(apiV3BaseUrl)
        .build()

    /**
     * Adds Gson after the Moshi converter already on the builder; Retrofit tries converters in the
     * order added, so Moshi is asked first. The addition stays on the shared builder for every
     * Retrofit built after this one.
     */
    private val googleSearchRetrofit: Retrofit = retrofitBuilder
            .addConverterFactory(
                GsonConverterFactory.create()
            )
            .client(googleSearchClient)
            .baseUrl(app.getString(R.string.zip_base_url))
            .build()

    //Create a dedicated retrofit instance for merchant search
    private val merchantSearchRetrofit: Retrofit = retrofitBuilder
        .client(loggingOnlyClient)
        .baseUrl(app.getString(R.string.search_merchant_search_api))
        .build()

    /**
     * Runs through apiHttpClient, so ReferralEmptyResponseInterceptor applies to it.
     */
    private val referralApiRetrofit: Retrofit = retrofitBuilder
        .client(apiHttpClient)
        .baseUrl(app.getString(R.string.referral_base_url))
        .build()

    /**
     * Creates a dedicated retrofit instance for deals
     */
    private val dealsApiRetrofit: Retrofit = retrofitBuilder
        .client(loggingOnlyClient)
        .baseUrl(app.getString(R.string.deals_search_api))
        .build()

    private val beamApiRetrofit: Retrofit = retrofitBuilder
        .client(beamHttpClient)
        .baseUrl(app.getString(R.string.beam_api_host))
        .build()

    /**
     * Each call to a getter returns a new service proxy from create(). apiModule reads each getter
     * once and keeps the result.
     */
    open val staticApi: StaticApi
        get() {
            return staticAssetsRetrofit.create(StaticApi::class.java)
        }

    open val customerApi: CustomerApi
        get() {
            return walletRetrofit.create(CustomerApi::class.java)
        }

    open val offersApi: OffersApi
        get() {
            return walletRetrofit.create(OffersApi::class.java)
        }

    open val accountsApi: AccountsApi
        get() {
            return walletRetrofit.create(AccountsApi::class.java)
        }

    open val repaymentMethodsApi: RepaymentMethodsApi
        get() {
            return walletRetrofit.create(RepaymentMethodsApi::class.java)
        }

    open val walletApi: WalletApi
        get() {
            return walletRetrofit.create(WalletApi::class.java)
        }

    open val storesApi: StoresApi
        get() {
            return storesRetrofit.create(StoresApi::class.java)
        }

    open val brazeApi: BrazeApi
        get() {
            return brazeRetrofit.create(BrazeApi::class.java)
        }

    open val clientAuthApi: ClientAuthApi
        get() = authApiRetrofit.create(ClientAuthApi::class.java)

    open val checkoutTokenApi: CheckoutTokenApi
        get() {
            return walletRetrofit.create(CheckoutTokenApi::class.java)
        }

    open val instoreCheckOutOrderApi: InstoreCheckoutOrderApi
        get() {
            return walletRetrofit.create(InstoreCheckoutOrderApi::class.java)
        }

    open val giftcardOrderApi: GiftcardsOrderApi
        get() {
            return giftcardRetrofit.create(GiftcardsOrderApi::class.java)
        }

    open val mfaApi: MfaApi
        get() {
            return walletRetrofit.create(MfaApi::class.java)
        }

    open val qrApi: QrOrderApi
        get() = qrRetrofit.create(QrOrderApi::class.java)

    /**
     * Served from qrRetrofit, so AccountsV3Api requests carry the QR API key as well as the Bearer
     * token.
     */
    open val accountsV3Api: AccountsV3Api
        get() = qrRetrofit.create(AccountsV3Api::class.java)

    open val virtualCardApi: VirtualCardApi
        get() = cardsRetrofit.create(VirtualCardApi::class.java)

    /**
     * Uses apiHttpClient on the v3 base URL, without the device token and Customer-Id headers that
     * virtualCardApi gets.
     */
    open val customerOperationsApi: CustomerOperationsApi
        get() = apiV3Retrofit.create(CustomerOperationsApi::class.java)

    open val googleSearchApi: GoogleSearchApi
        get() = googleSearchRetrofit.create(GoogleSearchApi::class.java)

    open val merchantSearchApi: MerchantSearchApi
        get() = merchantSearchRetrofit.create(MerchantSearchApi::class.java)

    open val referralApi: ReferralApi
        get() = referralApiRetrofit.create(ReferralApi::class.java)

    open val merchantsApi: MerchantsApi
        get() = dealsApiRetrofit.create(MerchantsApi::class.java)

    open val rewardApi: RewardApi
        get() = beamApiRetrofit.create(RewardApi::class.java)

    /**
     * Read during field initialisation, so ZipApp.context must be set before HttpModule is
     * created. The cast throws if the application context is not a ZipApp.
     */
    protected val app: ZipApp
        get() {
            return ZipApp.context.applicationContext as ZipApp
        }

    init {
        // Picasso lets the singleton be set only once and throws if one already exists, so
        // HttpModule must be constructed once per process; apiModule's single provides that.
        // Images load through cacheHttpClient and its disk cache.
        Picasso.setSingletonInstance(
            Picasso.Builder(app)
                .downloader(OkHttp3Downloader(cacheHttpClient))
                .let {
                    // Large-memory devices keep Picasso's default memory cache.
                    if (!globalLargeMemoryDevice) {
                        it.memoryCache(com.squareup.picasso.Cache.NONE) // No memory cache on devices without a large memory class
                    } else {
                        it
                    }
                }
                .build()
        )
    }

    fun getZipAppUserAgent(rawUserAgent: String): String {
        return if (!rawUserAgent.startsWith(userAgentPrefix)) "$userAgentPrefix $rawUserAgent"
        else rawUserAgent
    }

    // Turns an empty (204) repayment schedule response into a 404
    private object RepaymentScheduleApiInterceptor: Interceptor {
        /**
         * response.request() is the request that actually produced this response.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // lastOrNull with a predicate finds the segment anywhere in the path, not only at the
            // end. When it is absent, the method returns early, so only the status decides below.
            // Example: a 204 from /accounts/7/repayment-schedule becomes 404 "Not found" with its
            // body unchanged; a 200 passes through.
            val isRepaymentScheduleApi =
                response.request().url()
                    .pathSegments().lastOrNull { it == "repayment-schedule" }
                    ?: return response
            return when (response.code() == HttpURLConnection.HTTP_NO_CONTENT && isRepaymentScheduleApi != null) {
                true -> response.newBuilder()
                    .code(HttpURLConnection.HTTP_NOT_FOUND).message("Not found")
                    .build()
                false -> response
            }
        }
    }

    // Turns an empty (204) reward balance response into a 200 with an empty balance body
    private object RewardBalanceApiInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            val isRewardBalanceApi =
                    response.request().url()
                            .pathSegments().lastOrNull { it == "balance" }
                            ?: return response
            // Example: a 204 from /customers/1/balance becomes a 200 with
            // RewardBalance.EMPTY_JSON_BODY as an application/json body; other statuses pass
            // through.
            return when (response.code() == HttpURLConnection.HTTP_NO_CONTENT && isRewardBalanceApi != null) {
                true -> {
                    val responseBody = ResponseBody.create(MIME_TYPE_JSON, RewardBalance.EMPTY_JSON_BODY)
                    response.newBuilder()
                        .code(HttpURLConnection.HTTP_OK)
                        .body(responseBody)
                        .build()
                }
                false -> response
            }
        }
    }

    // Replaces an unparsable successful referrer details body with empty referral details
    private object ReferralEmptyResponseInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var response = chain.proceed(chain.request())
            // A substring match on the encoded path, so any path containing details/referrer is
            // handled.
            val isReferralApi =
                    response.request().url().encodedPath().contains(
                            "details/referrer"
                    )
            return when {
                isReferralApi -> {
                    // Codes from 200 to 300 inclusive count as success; any other response is
                    // returned untouched.
                    val isSuccessful = response.code() in 200..300
                    if (!isSuccessful) {
                        return response
                    }
                    // string() reads the whole body and closes it, so the original body cannot be
                    // passed on. Both branches below rebuild the response with a new in-memory
                    // body.
                    val responseBody = response.body()?.string()
                    val parsedResponse = GenericJsonParser.fromJson<ReferrerDetailsResponse?>(
                            responseBody,
                            ReferrerDetailsResponse::class.java
                    )
                    // A body that parses is passed on as the same text. When GenericJsonParser
                    // returns null, the empty referral details JSON is sent instead, in both cases
                    // as application/json.
                    val bodyData = if (parsedResponse != null) {
                        responseBody
                    } else {
                        ReferrerDetailsResponse.getEmptyReferralDetailsResponseJson()
                    }
                    val body = ResponseBody.create(MIME_TYPE_JSON, bodyData)
                    response = response.newBuilder().body(body).build()
                    response
                }
                else -> response
            }
        }
    }

    // Turns an empty (204) card block/unblock response into a 200
    private object FreezeCardResponseInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var response = chain.proceed(chain.request())
            // Matches a block or unblock segment anywhere in the path.
            val isBlockingAction = response.request().url().pathSegments()
                    .lastOrNull { it == "unblock" || it == "block" }

            // Example: a 204 from /cards/9/block becomes a 200 with the same empty body; other
            // statuses pass through.
            return when (response.code() == HttpURLConnection.HTTP_NO_CONTENT && isBlockingAction != null) {
                true -> {
                    response.newBuilder().code(HttpURLConnection.HTTP_OK).build()
                }
                false -> response
            }
        }
    }

    // Marks every response as cacheable for one day
    private object ProvideCacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Replaces whatever Cache-Control the server sent with max-age=86400, on every
            // response of the client using it.
            val response: Response = chain.proceed(chain.request())
            val cacheControl: CacheControl = CacheControl.Builder()
                .maxAge(1, TimeUnit.DAYS)
                .build()
            return response.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .build()
        }
    }

    // Fills an empty successful checkout order response with an empty order body
    private object CheckoutOrderEmptyResponseInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var response = chain.proceed(chain.request())
            // Unlike the referral check, the path must end with checkout/order.
            val isCheckoutOrderApi = response.request().url().encodedPath().endsWith(
                    "checkout/order"
            )
            return when {
                isCheckoutOrderApi -> {
                    val isSuccessful = response.code() in 200..300
                    val body = response.body()
                    // contentLength() is -1 when the length is unknown, so only a body declared as
                    // zero bytes counts as empty. A body of unknown length passes through even if
                    // it turns out to be empty.
                    val bodyHasNoData = body?.contentLength() == 0L
                    return when (isSuccessful && body != null && bodyHasNoData) {
                        true -> {
                            val responseBody = ResponseBody.create(MIME_TYPE_JSON, emptyCheckoutOrderResponseJSON)
                            // The status is also set to 200, whatever success code came in.
                            response = response.newBuilder().code(HttpURLConnection.HTTP_OK).body(responseBody).build()
                            response
                        }
                        false -> response
                    }
                }
                else -> response
            }
        }

    }
}

/**
 * Top-level, so the nested interceptor objects, which cannot reach HttpModule's instance members,
 * can use it.
 */
internal val MIME_TYPE_JSON = MediaType.get("application/json")

private const val USER_AGENT_HEADER = "User-Agent"
/**
 * These header names match the literals set by HttpModule's interceptors.
 */
const val AUTHORIZATION_HEADER = "Authorization"
const val DEVICE_TOKEN_HEADER = "x-zip-device-token"
const val COOKIE_HEADER = "cookie"
const val CUSTOMER_ID_HEADER = "Customer-Id"
const val ZIP_V3_API_KEY_HEADER = "X-Zip-Api-Key"

val httpClientModule = module {

    // One base client for the whole app. NO_PROXY makes every client derived from it connect
    // directly, ignoring system proxy settings.
    single {
        OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .build()
    }
}

val apiModule = module {
    // single keeps one HttpModule, which matters because its construction installs the Picasso
    // singleton. Building it needs httpClientModule, Moshi and the named FORCE_LOGOUT and
    // ACCESS_TOKEN definitions; AuthManager is needed only at the first API request.
    single {
        HttpModule()
    }
    // Each service getter runs once here, so every injection of a given service type shares one
    // proxy.
    single {get<HttpModule>().customerApi}
    single {get<HttpModule>().offersApi}
    single {get<HttpModule>().accountsApi}
    single {get<HttpModule>().repaymentMethodsApi}
    single {get<HttpModule>().walletApi}
    single {get<HttpModule>().staticApi}
    single {get<HttpModule>().storesApi}
    single {get<HttpModule>().brazeApi}
    single {get<HttpModule>().contentfulClient}
    single {get<HttpModule>().clientAuthApi}
    single {get<HttpModule>().giftcardOrderApi}
    single {get<HttpModule>().checkoutTokenApi}
    single {get<HttpModule>().instoreCheckOutOrderApi}
    single {get<HttpModule>().mfaApi}
    single {get<HttpModule>().virtualCardApi}
    single {get<HttpModule>().qrApi}
    single {get<HttpModule>().accountsV3Api}
    single {get<HttpModule>().googleSearchApi}
    single {get<HttpModule>().merchantSearchApi}
    single {get<HttpModule>().referralApi}
    single {get<HttpModule>().customerOperationsApi}
    single {get<HttpModule>().merchantsApi}
    single { get<HttpModule>().rewardApi}
}
