/*
 * Retrofit suspend call that POSTs a body of analytic events to a URL the caller passes on each
 * call.
 */
package co.syvelix.sdk.core.internal.data.service

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

internal interface TrackingApi {
    @POST
    suspend fun sendAnalyticEvents(
        @Url baseUrl: String,
        @Body request: AnalyticEventsRequest
    )
}
