/*
 * Holds the SDK's process-wide settings and state in companion-object fields, filled in two
 * phases. init reads the log level, environment and merchant settings from Android resources,
 * registers activity and process lifecycle observers and chains an uncaught-exception handler.
 * postInit then stores client credentials, applies optional overrides of API key, log level and
 * environment, makes sure the coroutine scope exists and loads configuration. onAppCreated and
 * onAppDestroyed recreate and cancel the shared SupervisorJob scope, and EnvironmentContext
 * resolves per-environment hosts and keys from resources by name.
 */
package co.syvelix.sdk.core.internal

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import androidx.lifecycle.ProcessLifecycleOwner

import co.syvelix.sdk.common.internal.logging.ZipSDKLogLevel
import co.syvelix.sdk.core.BuildConfig
import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticAppData
import co.syvelix.sdk.core.internal.data.model.config.ZipConfiguration
import co.syvelix.sdk.core.internal.data.repository.ConfigurationRepository
import co.syvelix.sdk.core.internal.helper.ext.createZipSDKAppAnalyticData
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import co.syvelix.sdk.core.internal.ui.ZipSDKActivityLifecycleCallbacks
import co.syvelix.sdk.core.internal.ui.ZipSDKLifecycleObserver

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Never instantiated for its state; all shared values live in the companion object, so they are
 * global to the process.
 */
internal class ZipSDKContext {

    companion object {

        /**
         * Set in init to the application context, so it outlives any Activity; reading it before
         * init throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
            private set

        /**
         * Taken from a resource in init, falling back to NONE, and replaced by postInit when a
         * non-null level is passed.
         */
        lateinit var logLevel: ZipSDKLogLevel
            private set

        /**
         * The job and scope are always recreated together in initAppCoroutineContext; the scope
         * has no dispatcher, so coroutines launched without one run on Dispatchers.Default.
         */
        private lateinit var appLifecycleJob: CompletableJob
        private lateinit var mAppLifecycleCoroutineScope: CoroutineScope

        // Platform, environment
        lateinit var loginProtocolScheme: String
            private set
        lateinit var merchantName: String
            private set
        lateinit var merchantId: String
            private set

        /**
         * Null when the merchant logo drawable cannot be loaded.
         */
        var merchantLogo: Drawable? = null
            private set

        /**
         * Read from resources in init; postInit replaces it only when given a non-null key.
         */
        lateinit var apiKey: String
            private set

        /**
         * Unlike the merchant fields, the client credentials are set only in postInit, so
         * validateConfig throws if called before postInit.
         */
        lateinit var clientId: String
            private set
        lateinit var clientSecret: String
            private set

        /**
         * Kept private so it changes only through init or postInit, which rebuild envContext
         * whenever it changes.
         */
        private lateinit var environment: ZipSDKEnvironment
        lateinit var envContext: EnvironmentContext
            private set

        /**
         * postInit overwrites this on every call, resetting it to false unless isZipInternal is
         * passed.
         */
        var isZipInternalUse: Boolean = false

        var currentFlowType : FlowType = FlowType.GENERIC

        /**
         * Filled in loadConfiguration from the repository's locally stored config before any
         * remote update is requested.
         */
        lateinit var webProperties: ZipConfiguration
            private set

        var isModalInProgress: Boolean = false

        /**
         * The getter checks only that both fields are set, so after onAppDestroyed it returns the
         * cancelled scope until onAppCreated or postInit builds a new one.
         */
        val appLifecycleCoroutineScope: CoroutineScope
            get() {
                if (isAppCoroutineContextReady.not()) {
                    // Fallback: initialise the scope on first access if it is not ready yet.
                    initAppCoroutineContext()
                }
                return mAppLifecycleCoroutineScope
            }

        /**
         * Uses property-reference isInitialized so callers can test readiness without triggering a
         * lateinit exception.
         */
        val isAppCoroutineContextReady: Boolean
            get() = ::appLifecycleJob.isInitialized && ::mAppLifecycleCoroutineScope.isInitialized

        /**
         * Both must hold, for example a PRODUCTION environment in a debug build gives false;
         * BuildConfig here is the SDK module's own.
         */
        val isProductionRelease: Boolean
            get() = environment == ZipSDKEnvironment.PRODUCTION && BuildConfig.BUILD_TYPE == "release"

        lateinit var appAnalyticData : ZipSDKAnalyticAppData

        /**
         * Each require throws IllegalArgumentException with a localized message, checked in order
         * so only the first missing value is reported; whitespace-only strings count as blank.
         */
        fun validateConfig() {
            require(merchantName.isNotBlank()) {
                appContext.getString(R.string.co_syvelix_config_error_merchant_name_not_found)
            }
            require(merchantId.isNotBlank()) {
                appContext.getString(R.string.co_syvelix_config_error_merchant_id_not_found)
            }
            require(apiKey.isNotBlank()) {
                appContext.getString(R.string.co_syvelix_config_error_api_key_not_found)
            }
            require(loginProtocolScheme.isNotBlank()) {
                appContext.getString(R.string.co_syvelix_config_error_login_protocol_scheme_not_found)
            }
            require(clientId.isNotBlank()) {
                appContext.getString(R.string.co_syvelix_config_error_client_id_not_found)
            }
            require(clientSecret.isNotBlank()) {
                appContext.getString(R.string.co_syvelix_config_error_client_secret_not_found)
            }
        }

        /**
         * Order matters: the exception handler comes first so later failures in init reach it, and
         * logLevel is set before the first log call. The cast assumes the application context is
         * an Application.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun init(ctx: Context) {

            // 1. Setup UncaughtException Handler.
            setupUncaughtExceptionHandler()

            // 2. Store the application context.
            appContext = ctx.applicationContext

            // 3. Register application lifecycle callbacks
            (appContext as Application).registerActivityLifecycleCallbacks(
                ZipSDKActivityLifecycleCallbacks()
            )

            // 4.Register global lifecycle callbacks
            ProcessLifecycleOwner.get().lifecycle.addObserver(ZipSDKLifecycleObserver)

            // 5. logLevel to be set as early as possible to log as much as possible.
            logLevel = appContext.getString(R.string.co_syvelix_sdk_log_level).let { name ->
                ZipSDKLogLevel::class.java.enumConstants?.firstOrNull { it.name.equals(name, ignoreCase = true) }
            } ?: ZipSDKLogLevel.NONE
            // The lookup above matches enum constant names ignoring case, so any casing of a valid
            // name resolves; an unmatched value falls back to NONE, and the environment lookup
            // below falls back to PRODUCTION the same way.
            zipSDKLogger.verbose("Zip SDK context initialisation started. ")

            // 6. setup SDK Environment to be used.
            environment = appContext.getString(R.string.co_syvelix_sdk_environment).let { name ->
                ZipSDKEnvironment::class.java.enumConstants?.firstOrNull { it.name.equals(name, ignoreCase = true) }
            } ?:  ZipSDKEnvironment.PRODUCTION

            // Built from the resource-selected environment; postInit may replace it if a different
            // environment is passed later.
            envContext = EnvironmentContext.getInstance(context = appContext, environment)

            // 7. merchant configuration from resources.
            loginProtocolScheme = appContext.getString(R.string.co_syvelix_sdk_login_protocol_scheme)
            merchantName = appContext.getString(R.string.co_syvelix_sdk_merchant_name)
            merchantId = appContext.getString(R.string.co_syvelix_sdk_merchant_id)
            // runCatching turns a missing or unloadable drawable into null instead of failing
            // init.
            merchantLogo = runCatching {
                appContext.getDrawable(R.drawable.co_syvelix_sdk_merchant_logo)
            }.getOrNull() // safe to get as it's optional

            apiKey = appContext.getString(R.string.co_syvelix_sdk_api_key)

            appAnalyticData = appContext.createZipSDKAppAnalyticData()

            zipSDKLogger.verbose("Zip SDK context initialised successfully. ")
        }

        /**
         * Must follow init, since it reads appContext and this.environment. Passing SANDBOX after
         * init resolved PRODUCTION rebuilds envContext with sandbox keys; passing PRODUCTION again
         * leaves it untouched.
         */
        fun postInit(
            clientId: String,
            clientSecret: String,
            isZipInternal: Boolean = false,
            apiKey: String? = null,
            environment: ZipSDKEnvironment? = null,
            logLevel: ZipSDKLogLevel? = null,
        ) {
            zipSDKLogger.verbose("Zip SDK post init started...")

            // 1. store clientId and clientSecret across environments
            this.clientId = clientId
            this.clientSecret = clientSecret

            this.isZipInternalUse = isZipInternal

            // 2. optional - apiKey (depends on Zip SDK config setup)
            if (apiKey != null) {
                this.apiKey = apiKey
            }

            // 3. optional - logLevel (depends on Zip SDK config setup)
            if (logLevel != null) {
                // overrides the log level set up on init.
                this.logLevel = logLevel
            }

            // 4. optional - environment (depends on Zip SDK config setup)
            if (environment != null) {
                // overrides the environment set up on init when it differs.
                val environmentIfChanged = if (this.environment == environment) null else environment
                // When the requested environment equals the current one, environmentIfChanged is
                // null and envContext is not rebuilt.
                environmentIfChanged?.let { changedEnvironment ->
                    this.environment = changedEnvironment
                    this.envContext = EnvironmentContext.getInstance(
                        appContext,
                        this.environment
                    )
                }
            }

            // Logs clientId and the effective environment and level, but not clientSecret.
            zipSDKLogger.verbose("Zip SDK post init finished with clientId: " +
                    "$clientId, environment: " +
                    "${this.environment.name}, " +
                    "logLevel: ${this.logLevel.name}")

            // Recreates the scope if it is missing or was cancelled before the configuration is
            // loaded.
            initAppCoroutineContext()

            loadConfiguration()
        }

        private fun setupUncaughtExceptionHandler() {
            // The new handler receives the previous default handler, which may be null, so the
            // SDK's handler is layered over any existing one.
            Thread.setDefaultUncaughtExceptionHandler(
                ZipSDKUncaughtExceptionHandler(
                    Thread.getDefaultUncaughtExceptionHandler()
                )
            )
        }

        fun onAppCreated() {
            zipSDKLogger.verbose("App is launching...")
            // Rebuilds the scope only if it is missing or its job is no longer active.
            initAppCoroutineContext()
        }

        fun onAppDestroyed(){
            // Cancelling the job cancels every coroutine launched in the scope; the fields stay
            // assigned.
            clearAppCoroutineContext()
            zipSDKLogger.verbose("Zip SDK is exiting...")
        }

        // onAppCreated and onAppDestroyed is to manage the application's Coroutine Context
        // through lifecycle.
        private fun initAppCoroutineContext() {
            // Short-circuit evaluation matters: when the fields are not yet set,
            // appLifecycleJob.isActive is never read, avoiding
            // UninitializedPropertyAccessException. An active job leaves the existing scope in
            // place.
            if (isAppCoroutineContextReady.not() || appLifecycleJob.isActive.not()) {
                appLifecycleJob = SupervisorJob()
                mAppLifecycleCoroutineScope = CoroutineScope(appLifecycleJob)
                zipSDKLogger.verbose("Zip SDK app coroutine context is ready. ")
            }
        }

        // Cancels the app coroutine context.
        private fun clearAppCoroutineContext() {
            // Throws UninitializedPropertyAccessException if no scope was ever created.
            appLifecycleJob.cancel()
            zipSDKLogger.verbose("Zip SDK app coroutine context is cleared. ")
        }

        // Load Configuration into Memory - INTERNAL SDK purpose
        private fun loadConfiguration() {
            // The local config is assigned synchronously so webProperties is set before
            // updateConfig is asked to refresh it.
            ConfigurationRepository.getWebPropertyConfig().also {
                webProperties = it
                zipSDKLogger.verbose("Zip SDK config loaded from local successfully")
            }
            ConfigurationRepository.updateConfig()
        }

    }

    /**
     * Holds the host, key and certificate values for one environment, all resolved from resources
     * by name in getInstance.
     */
    data class EnvironmentContext(
        val apiHost: String,
        val apiCerts: List<String>,
        val oauthHost: String,
        val oauthClientId: String,
        val paymentAuthHost: String,
        val paymentAuthClientId: String,
        val sdkServiceHost: String,
        val sdkServiceKey: String,
        val zipAppSignHash: String,
        val zipAppPackageName: String,
        val defaultTrackingEndpoint: String,
    ) {
        companion object {

            /**
             * getIdentifier returns 0 for an unknown name, and getString(0) then throws
             * Resources.NotFoundException, so a missing key fails getInstance.
             */
            private fun getString(context: Context, name: String): String {
                val resId = context.resources.getIdentifier(name, "string", context.packageName)
                return context.resources.getString(resId)
            }

            /**
             * Same lookup for string-array resources; the array is copied into a List.
             */
            private fun getArray(context: Context, name: String): List<String> {
                val resId = context.resources.getIdentifier(name, "array", context.packageName)
                return context.resources.getStringArray(resId).toList()
            }

            fun getInstance(context: Context, env: ZipSDKEnvironment): EnvironmentContext {
                // Only SANDBOX adds a segment to the key prefix. SANDBOX reads
                // "co_syvelix_sandbox_api_host", while every other environment reads
                // "co_syvelix_api_host".
                val envJoin = StringBuilder()
                    .append("co_syvelix_")
                    .append(if (env == ZipSDKEnvironment.SANDBOX) "${env.name.lowercase()}_" else "")
                    .toString()

                // For example, PRODUCTION reads "co_syvelix_api_certs" as an array, while every
                // other field is read as a string with the same prefix.
                return EnvironmentContext(
                    apiHost = getString(context, envJoin + "api_host"),
                    apiCerts = getArray(context, envJoin + "api_certs"),
                    oauthHost = getString(context, envJoin + "oauth_host"),
                    oauthClientId = getString(context, envJoin + "oauth_client_id"),
                    paymentAuthHost = getString(context, envJoin + "payment_auth_host"),
                    paymentAuthClientId = getString(context, envJoin + "payment_auth_client_id"),
                    sdkServiceHost = getString(context, envJoin + "sdk_service_host"),
                    sdkServiceKey = getString(context, envJoin + "sdk_service_key"),
                    zipAppSignHash = getString(context, envJoin + "zip_app_signature_hash"),
                    zipAppPackageName = getString(context, envJoin + "zip_app_package_name"),
                    defaultTrackingEndpoint = getString(context, envJoin + "default_tracking_endpoint"),
                )
            }
        }
    }

}
