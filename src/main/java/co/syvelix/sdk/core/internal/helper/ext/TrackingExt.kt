/*
 * Persists analytics events as one JSON string in CachePreferences, wrapped in
 * ZipSDKAnalyticEventsWrapper; each save replaces the whole stored list rather than appending.
 */
package co.syvelix.sdk.core.internal.helper.ext

import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.data.preference.CachePreferences
import co.syvelix.sdk.core.internal.module.dataModule

internal fun clearEventsInLocalCache() {
    CachePreferences.trackingLogCache = null
}

internal fun saveEventsToLocalCache(events: List<ZipSDKAnalyticEvent>) {
    CachePreferences.trackingLogCache = dataModule.toJson(
        ZipSDKAnalyticEventsWrapper(
            list = events
        )
    )
}

/**
 * Returns an empty list when decoding yields null.
 */
internal fun retrieveEventsInLocalCache(): List<ZipSDKAnalyticEvent> =
    dataModule.fromJson<ZipSDKAnalyticEventsWrapper>(
        CachePreferences.trackingLogCache,
        ZipSDKAnalyticEventsWrapper::class.java
    )?.list ?: emptyList()
