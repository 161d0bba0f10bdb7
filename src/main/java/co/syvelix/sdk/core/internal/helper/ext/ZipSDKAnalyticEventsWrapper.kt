/*
 * Groups a list of analytic events into one data-class value.
 */
package co.syvelix.sdk.core.internal.helper.ext

import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent

internal data class ZipSDKAnalyticEventsWrapper(val list: List<ZipSDKAnalyticEvent>)
