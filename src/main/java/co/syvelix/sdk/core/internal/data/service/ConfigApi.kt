/*
 * Fetches the SDK configuration, sending the SDK version as a query parameter that defaults to a
 * fixed string when omitted.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.config.ZipConfiguration
import retrofit2.http.GET
import retrofit2.http.Query

internal interface ConfigApi {

    @GET("configuration")
    suspend fun fetchConfiguration(
        @Query("sdk-version") version: String = "1.0.2",
    ): ZipConfiguration
}
