/*
 * Builds a configured OkHttp client and Moshi-backed Retrofit and returns them as an HttpModule.
 * The built-in logging interceptor is added after the caller's interceptors, so it sees requests
 * with their headers already applied and times everything downstream. getCancelled makes a
 * response for a request without any network call.
 */
package co.syvelix.sdk.common.internal.module

import android.content.Context
import android.os.Build

import co.syvelix.sdk.common.BuildConfig
import co.syvelix.sdk.common.internal.logging.ZipSDKLogger

import com.squareup.moshi.Moshi

import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

private val MEDIA_TYPE_JSON = MediaType.get("application/json; charset=UTF-8")
private const val USER_AGENT_HEADER = "User-Agent"

/**
 * These are public so that code outside this file can use the same header names.
 */
const val CLIENT_ID_KEY_HEADER = "X-Client-Id"
const val API_KEY_HEADER = "X-Zip-Api-Key"
const val AUTHORIZATION_HEADER = "Authorization"

/**
 * The response has code 600, the message "Request cancelled", an empty JSON body and the original
 * request, and it is labelled HTTP/2.
 */
fun Request.getCancelled(): Response =
    Response.Builder()
        .protocol(Protocol.HTTP_2)
        .code(600)
        .message("Request cancelled")
        .request(this)
        .body(ResponseBody.create(MEDIA_TYPE_JSON, ""))
        .build()

/**
 * Builds one Retrofit client per base URL. Every request carries the SDK User-Agent; the given
 * interceptors run in order after it.
 */
object HttpModuleFactory {

    /**
     * certs are the pins ("sha256/...") of baseUrl's host; an empty list, or pinning switched off
     * in this build, leaves the host unpinned. Outside production, requests are logged through
     * logger.
     */
    fun create(
        context: Context,
        baseUrl: String,
        certs: List<String> = emptyList(),
        moshi: Moshi,
        logger: ZipSDKLogger,
        isProduction: Boolean,
        vararg interceptors: Interceptor,
    ): HttpModule {
        // The lambda below uses header(), which replaces any User-Agent already on the request.
        val userAgent = "${context.packageName} ZipSDK/${BuildConfig.ZIP_SDK_VERSION} (Android ${Build.VERSION.RELEASE})"
        val client = OkHttpClient.Builder()
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header(USER_AGENT_HEADER, userAgent).build())
            }
            .apply {
                interceptors.forEach { addInterceptor(it) }
                // Pins are bound only to the host of baseUrl, so requests from this client to any
                // other host are not pinned.
                if (BuildConfig.SSL_PINNING_ENABLED && certs.isNotEmpty()) {
                    val host = HttpUrl.get(baseUrl).host()
                    certificatePinner(CertificatePinner.Builder().add(host, *certs.toTypedArray()).build())
                }
                if (!isProduction) {
                    addInterceptor(createLoggingInterceptor(logger))
                }
            }
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
        return object : HttpModule {
            override val apiRetrofit: Retrofit = retrofit
        }
    }

    private fun createLoggingInterceptor(logger: ZipSDKLogger) = Interceptor { chain ->
        val request = chain.request()
        logger.debug("--> ${request.method()} ${request.url()}")
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        // The measured time covers everything after this interceptor, including the network round
        // trip.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        logger.debug("<-- ${response.code()} ${request.url()} (${tookMs}ms)")
        if (BuildConfig.OK_HTTP_CLIENT_BODY_LOGGING) {
            // peekBody reads the body without consuming it, so the caller can still read the
            // response after it is logged.
            logger.verbose(response.peekBody(Long.MAX_VALUE).string())
        }
        response
    }
}
