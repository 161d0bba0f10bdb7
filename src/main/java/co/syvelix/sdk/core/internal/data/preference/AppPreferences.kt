package co.syvelix.sdk.core.internal.data.preference

import co.syvelix.sdk.common.internal.preferences.ZipPrefModel
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.config.ZipConfiguration
import co.syvelix.sdk.core.internal.module.dataModule

/**
 * App-wide state that outlives a logout.
 */
internal object AppPreferences : ZipPrefModel(ZipSDKContext.appContext) {

    override val prefName = "co.syvelix.sdk_app_prefs"

    private var webConfig by nullableStringPref()

    /**
     * The configuration last fetched from the SDK service, or null if none was stored.
     */
    fun getWebConfig(): ZipConfiguration? = dataModule.fromJson(webConfig, ZipConfiguration::class.java)

    fun setWebConfig(config: ZipConfiguration) {
        webConfig = dataModule.toJson(config)
    }
}
