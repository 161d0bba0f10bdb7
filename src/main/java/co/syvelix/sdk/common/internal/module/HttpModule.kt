/*
 * Exposes the Retrofit instance used for API calls.
 */
package co.syvelix.sdk.common.internal.module

import retrofit2.Retrofit

interface HttpModule {
    val apiRetrofit: Retrofit
}
