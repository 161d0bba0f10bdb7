package co.syvelix.sdk.core.internal.data.preference

import co.syvelix.sdk.common.internal.preferences.ZipPrefModel
import co.syvelix.sdk.core.internal.ZipSDKContext

/**
 * Data kept only until it is delivered, like tracking events that failed to send.
 */
internal object CachePreferences : ZipPrefModel(ZipSDKContext.appContext) {

    override val prefName = "co.syvelix.sdk_cache_prefs"

    /**
     * JSON of the pending tracking events.
     */
    var trackingLogCache by nullableStringPref()
}
