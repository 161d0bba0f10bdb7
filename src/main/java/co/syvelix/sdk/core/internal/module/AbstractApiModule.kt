/*
 * Builds HTTP modules lazily, one for each backend role, and exposes Retrofit service interfaces
 * on top of them. Every module reads the app context, Moshi, logger and release flag from shared
 * state. The modules differ only in base URL, certificates and interceptor. Subclasses change only
 * apiAuthInterceptor, which reaches the api and customer modules. The auth and configuration
 * modules get no extra interceptor, the revoke module gets basic auth built from hosts, and the
 * tracking module gets its own interceptor. Nothing is built until a service property is first
 * read, so ZipSDKContext must be ready by then.
 */
package co.syvelix.sdk.core.internal.module

import co.syvelix.sdk.common.internal.module.HttpModuleFactory
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.service.AccountApi
import co.syvelix.sdk.core.internal.data.service.AuthApi
import co.syvelix.sdk.core.internal.data.service.AuthRevokeApi
import co.syvelix.sdk.core.internal.data.service.ChallengeApi
import co.syvelix.sdk.core.internal.data.service.ChargeApi
import co.syvelix.sdk.core.internal.data.service.CheckoutApi
import co.syvelix.sdk.core.internal.data.service.ConfigApi
import co.syvelix.sdk.core.internal.data.service.CustomerApi
import co.syvelix.sdk.core.internal.data.service.TrackingApi
import co.syvelix.sdk.core.internal.helper.ext.urlHost
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import okhttp3.Interceptor

internal abstract class AbstractApiModule {

    /**
     * Built from the api host and from the oauth host with a trailing slash, matching the base
     * URLs below; the revoke client and subclasses pass it to their interceptor factories.
     */
    protected val hosts: Array<String> by lazy {
        arrayOf(
            ZipSDKContext.envContext.apiHost.urlHost,
            (ZipSDKContext.envContext.oauthHost + "/").urlHost

        )
    }

    // Default interceptor passes requests through unchanged
    protected open val apiAuthInterceptor: Interceptor = Interceptor { it.proceed(it.request()) }

    /**
     * Lazy so that apiAuthInterceptor is read on first use, after any subclass override is in
     * place. Certificates are empty when isZipInternalUse is true and are the environment's
     * apiCerts otherwise.
     */
    private val apiHttpModule by lazy {
        HttpModuleFactory.create(
            context = ZipSDKContext.appContext,
            baseUrl = ZipSDKContext.envContext.apiHost,
            certs = if (ZipSDKContext.isZipInternalUse) emptyList() else ZipSDKContext.envContext.apiCerts,
            moshi = dataModule.moshi,
            logger = zipSDKLogger,
            isProduction = ZipSDKContext.isProductionRelease,
            apiAuthInterceptor
        )
    }

    /**
     * Has the same oauth base URL as authHttpModule but carries apiAuthInterceptor, so customer
     * calls get the subclass's authorization while auth calls do not.
     */
    private val customerHttpModule by lazy {
        HttpModuleFactory.create(
            context = ZipSDKContext.appContext,
            baseUrl = ZipSDKContext.envContext.oauthHost + "/",
            certs = emptyList(),
            moshi = dataModule.moshi,
            logger = zipSDKLogger,
            isProduction = ZipSDKContext.isProductionRelease,
            apiAuthInterceptor
        )
    }

    private val authHttpModule by lazy {
        HttpModuleFactory.create(
            context = ZipSDKContext.appContext,
            baseUrl = ZipSDKContext.envContext.oauthHost + "/",
            certs = emptyList(),
            moshi = dataModule.moshi,
            logger = zipSDKLogger,
            isProduction = ZipSDKContext.isProductionRelease,
        )
    }

    /**
     * Targets the oauth host through a basic auth interceptor made from hosts instead of
     * apiAuthInterceptor.
     */
    private val revokeAuthHttpModule by lazy {
        // Basic auth interceptor
        val basicAuthInterceptor = createBasicAuthInterceptor(hosts)
        HttpModuleFactory.create(
            context = ZipSDKContext.appContext,
            baseUrl = ZipSDKContext.envContext.oauthHost + "/",
            certs = emptyList(),
            moshi = dataModule.moshi,
            logger = zipSDKLogger,
            isProduction = ZipSDKContext.isProductionRelease,
            basicAuthInterceptor
        )
    }

    /**
     * Targets sdkServiceHost with no certificates and no extra interceptor.
     */
    private val configurationHttpModule by lazy {
        HttpModuleFactory.create(
            context = ZipSDKContext.appContext,
            baseUrl = ZipSDKContext.envContext.sdkServiceHost,
            certs = emptyList(),
            moshi = dataModule.moshi,
            logger = zipSDKLogger,
            isProduction = ZipSDKContext.isProductionRelease,
        )
    }

    /**
     * Passes its interceptor by name through a spread array and omits certs, leaving that argument
     * to the factory's default.
     */
    private val trackingHttpModule by lazy {
        val trackingInterceptor = createTrackingInterceptor()
        HttpModuleFactory.create(
            context = ZipSDKContext.appContext,
            baseUrl = ZipSDKContext.envContext.sdkServiceHost,
            moshi = dataModule.moshi,
            logger = zipSDKLogger,
            isProduction = ZipSDKContext.isProductionRelease,
            interceptors = *arrayOf(trackingInterceptor)
        )
    }

    /**
     * The account, checkout, charge and challenge services share the single apiHttpModule client;
     * each one is created once, on first read.
     */
    val accountApi: AccountApi by lazy {
        apiHttpModule.apiRetrofit.create(AccountApi::class.java)
    }

    val checkoutApi: CheckoutApi by lazy {
        apiHttpModule.apiRetrofit.create(CheckoutApi::class.java)
    }


    val chargeApi: ChargeApi by lazy {
        apiHttpModule.apiRetrofit.create(ChargeApi::class.java)
    }

    val authApi: AuthApi by lazy {
        authHttpModule.apiRetrofit.create(AuthApi::class.java)
    }

    val challengeApi: ChallengeApi by lazy {
        apiHttpModule.apiRetrofit.create(ChallengeApi::class.java)
    }

    val customerApi: CustomerApi by lazy {
        customerHttpModule.apiRetrofit.create(CustomerApi::class.java)
    }

    /**
     * Only the revoke service goes through the basic auth client.
     */
    val revokeApi: AuthRevokeApi by lazy {
        revokeAuthHttpModule.apiRetrofit.create(AuthRevokeApi::class.java)
    }

    val configApi: ConfigApi by lazy {
        configurationHttpModule.apiRetrofit.create(ConfigApi::class.java)
    }


    val trackingApi: TrackingApi by lazy {
        trackingHttpModule.apiRetrofit.create(TrackingApi::class.java)
    }
}
