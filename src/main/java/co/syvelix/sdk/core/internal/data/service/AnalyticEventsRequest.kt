/*
 * Request body for the tracking call, pairing the batch of analytic events with shared app
 * metadata; Kotshi generates its JSON adapter.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticAppData
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import se.ansman.kotshi.JsonSerializable

@JsonSerializable
internal data class AnalyticEventsRequest(
    val events: List<ZipSDKAnalyticEvent>,
    val metadata: ZipSDKAnalyticAppData,
)
