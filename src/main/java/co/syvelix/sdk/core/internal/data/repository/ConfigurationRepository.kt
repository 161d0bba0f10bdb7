/*
 * Keeps the web configuration: updateConfig starts a background fetch, and a fetched configuration
 * is stored in AppPreferences only once its asset image data is updated. getWebPropertyConfig
 * reads only the stored copy, falling back to the default configuration.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.config.ZipConfiguration
import co.syvelix.sdk.core.internal.data.preference.AppPreferences
import co.syvelix.sdk.core.internal.helper.ext.apiOrNull
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import co.syvelix.sdk.core.internal.helper.ext.launchWithDefaultErrorHandler

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

internal object ConfigurationRepository : AbstractRepository() {

    // Its children are cancelled before each remote fetch so only the latest one runs
    private val disposableContext: CompletableJob = SupervisorJob()

    fun updateConfig() {
        // Returns at once; the fetch runs in the app lifecycle scope under the default error
        // handler.
        ZipSDKContext.appLifecycleCoroutineScope.launchWithDefaultErrorHandler {
            updateConfigFromRemote()
            zipSDKLogger.verbose("Zip SDK config updated from remote successfully")
        }
    }

    fun getWebPropertyConfig(): ZipConfiguration {
        // Never null and never touches the network, so it gives the default until a remote fetch
        // has been stored.
        return (fetchConfigFromLocal() ?: ZipConfiguration.defaultConfiguration)
    }

    private fun fetchConfigFromLocal(): ZipConfiguration? {
        return AppPreferences.getWebConfig()
    }

    private suspend fun updateConfigFromRemote(): ZipConfiguration? {
        disposableContext.cancelChildren()
        return apiOrNull(disposableContext) {
            val zipConfig = apiModule.configApi.fetchConfiguration() ?: return@apiOrNull null
            // A configuration with no asset is returned but not stored; storing happens inside the
            // updateImageData callback.
            zipConfig.asset?.updateImageData {
                AppPreferences.setWebConfig(zipConfig)
            }
            zipConfig
        }
    }
}
