/*
 * Builds the tracking URL from the configured web properties and posts the given analytic events
 * through the tracking API. The events travel together with the app-level analytic data held in
 * the shared context.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.data.service.AnalyticEventsRequest

internal object TrackingRepository : AbstractRepository() {

    suspend fun sendAnalyticEvents(events: List<ZipSDKAnalyticEvent>) {
        val trackingEndpoint = ZipSDKContext.webProperties.trackingEndpoint
        // A slash is appended only when it is missing, so a base ending in "v1" or in "v1/" both
        // yield "v1/tracking" with no doubled slash.
        val endpoint = if (!trackingEndpoint.endsWith("/")) {
            "$trackingEndpoint/"
        } else trackingEndpoint
        val endpointUrl = "${endpoint}tracking"
        logger.verbose("Tracking endpoint: $endpointUrl")
        return apiModule.trackingApi.sendAnalyticEvents(
            endpointUrl,
            AnalyticEventsRequest(
                events,
                ZipSDKContext.appAnalyticData,
            ),
        )
    }
}
