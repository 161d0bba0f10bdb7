package co.syvelix.sdk.core.internal.data.model.config

import co.syvelix.sdk.core.internal.ZipSDKContext

/**
 * Remote SDK configuration from the SDK service's configuration endpoint.
 */
data class ZipConfiguration(
    val enableFallback: Boolean,
    val colors: List<ZipConfigColor>?,
    val asset: ZipConfigAssets?,
) {
    /**
     * Tracking events go to the environment's default tracking endpoint.
     */
    val trackingEndpoint: String
        get() = ZipSDKContext.envContext.defaultTrackingEndpoint

    companion object {
        /**
         * Used until a configuration has been fetched and stored.
         */
        val defaultConfiguration = ZipConfiguration(
            enableFallback = false,
            colors = null,
            asset = null,
        )
    }
}
