package co.syvelix.di

import java.net.Proxy

import okhttp3.MediaType
import okhttp3.OkHttpClient

import org.koin.dsl.module.module

internal val MIME_TYPE_JSON = MediaType.get("application/json")

private const val USER_AGENT_HEADER = "User-Agent"
const val AUTHORIZATION_HEADER = "Authorization"
const val DEVICE_TOKEN_HEADER = "x-zip-device-token"
/**
 * HTTP header names are case-insensitive, so lowercase still matches.
 */
const val COOKIE_HEADER = "cookie"
const val CUSTOMER_ID_HEADER = "Customer-Id"
const val ZIP_V3_API_KEY_HEADER = "X-Zip-Api-Key"

val httpClientModule = module {

    single {
        // Proxy.NO_PROXY sends every request direct, so any device or JVM proxy setting is
        // ignored; as a single, this one client is shared.
        OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .build()
    }
}

val apiModule = module {
    single {
        // Built once; each single below reads one property from this same instance, so each API
        // can be injected by type alone.
        HttpModule()
    }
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
