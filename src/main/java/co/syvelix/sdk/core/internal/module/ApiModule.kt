/*
 * Builds OkHttp interceptors that add credentials only to requests whose host matches a given list
 * or the SDK service host, and pass every other request through unchanged. The API interceptor
 * adds a Bearer token chosen by flow type and the API key. The basic interceptor adds client
 * credentials. The tracking interceptor picks its token from whichever flow last stored one in
 * AuthManager.
 */
package co.syvelix.sdk.core.internal.module

import co.syvelix.sdk.common.internal.module.getCancelled
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.preference.UserPreferences
import co.syvelix.sdk.core.internal.helper.ext.encodeBase64
import co.syvelix.sdk.core.internal.helper.ext.urlHost

import okhttp3.Interceptor

import retrofit2.Retrofit

private inline fun <reified T> Retrofit.create(): T = create(T::class.java)

/**
 * For token "abc" this yields "Bearer abc"; the API and tracking interceptors both use it, so
 * their Authorization headers match.
 */
internal fun getApiAuthHeaderString(token: String) = "Bearer $token"

/**
 * API auth interceptor for Okhttp client with API host origin.
 *
 * Only the requests with Zip API host origin eligible for the interceptor to take effect.
 *
 * @return ApiAuthInterceptor
 */
internal fun createApiAuthInterceptor(
    flowType: FlowType,
    hosts: Array<String>,
) = Interceptor { chain ->
    val request = chain.request()

    // The host must equal a list entry exactly, so a subdomain that is not listed gets no
    // credentials.
    if (!hosts.contains(request.url().host())) {
        return@Interceptor chain.proceed(request)
    }

    // When the stored token or its access token is null, the request is not sent; the interceptor
    // returns getCancelled's result instead.
    val token =
        when (flowType) {
            // Checkout requests use the client token and subscription requests use the payment
            // token. Any other flow type throws, so this interceptor must only be built for these
            // two.
            FlowType.CHECKOUT -> AuthManager.getInstance(ZipSDKContext.appContext).clientToken?.accessToken
            FlowType.SUBSCRIPTION -> AuthManager.getInstance(ZipSDKContext.appContext).paymentToken?.accessToken
            else -> throw IllegalStateException("Api auth interceptor should not be triggered for general flow.")
        } ?: return@Interceptor request.getCancelled()

    val authorizationToken = getApiAuthHeaderString(token)
    // header() replaces any existing Authorization or API key value rather than adding a second
    // one.
    val newRequest =
        request.newBuilder()
            .header("Authorization", authorizationToken)
            .header("X-Zip-Api-Key", ZipSDKContext.apiKey)
            .build()
    chain.proceed(newRequest)
}

/**
 * Basic auth interceptor for Okhttp client of token endpoint host origin.
 * This interceptor will add Authorization Basic header.
 *
 * Only the requests with Zip Token host origin eligible for the interceptor to take effect.
 *
 * @return BasicAuthInterceptor
 */
internal fun createBasicAuthInterceptor(hosts: Array<String>) =
    Interceptor { chain ->
        val request = chain.request()

        if (!hosts.contains(request.url().host())) {
            return@Interceptor chain.proceed(request)
        }

        // Credentials are joined as "clientId:clientSecret", encoded as UTF-8 bytes, then
        // Base64-encoded for the Basic scheme.
        val encodedCredentials =
            "${ZipSDKContext.clientId}:${ZipSDKContext.clientSecret}".toByteArray(Charsets.UTF_8)
                .encodeBase64()
        val authorizationHeader = "Basic $encodedCredentials"

        if (encodedCredentials.isEmpty()) return@Interceptor request.getCancelled()

        val newRequest =
            chain.request().newBuilder()
                .header("Authorization", authorizationHeader)
                .build()
        chain.proceed(newRequest)
    }

internal fun createTrackingInterceptor() =
    Interceptor { chain ->
        val request = chain.request()

        // Attach tracking headers when only sending to tracking endpoint.
        if (request.url().host() != ZipSDKContext.envContext.sdkServiceHost.urlHost) {
            return@Interceptor chain.proceed(request)
        }

        // The stored ordinal is written by AuthManager's token setters, so it reflects whichever
        // token was set most recently.
        val flowType = FlowType.fromOrdinal(UserPreferences.lastUpdatedFlow)

        val token =
            when (flowType) {
                FlowType.CHECKOUT -> {
                    AuthManager.getInstance(ZipSDKContext.appContext).clientToken?.accessToken
                }

                FlowType.SUBSCRIPTION -> {
                    AuthManager.getInstance(ZipSDKContext.appContext).paymentToken?.accessToken
                }

                else -> {
                    null
                }
            }

        // addHeader appends, so a value already on the request is kept alongside these.
        val newRequest =
            request.newBuilder()
                .addHeader("X-Zip-Api-Key", ZipSDKContext.envContext.sdkServiceKey)
                .addHeader("X-Client-Id", ZipSDKContext.clientId)
                .apply {
                    // Authorization is added only when a token exists, so tracking calls still go
                    // out with just the key and client id.
                    token?.let(::getApiAuthHeaderString)?.also { header ->
                        addHeader("Authorization", header)
                    }
                }
                .build()

        chain.proceed(newRequest)
    }
