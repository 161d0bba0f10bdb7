/*
 * Wraps a single Optimizely SDK manager so the app can put users into experiments, read feature
 * flags and feature variables, and record conversion events. The manager is started from the
 * bundled datafile. Every query first calls the blocking initialize when its client is not valid,
 * so callers need not wait for startup, while initializeAsync reports when an asynchronous start
 * has finished. Each query identifies the user by customer id, or by the device's ANDROID_ID when
 * none is stored, and passes the shared attribute map only when it has entries. Once started, a
 * decision handler forwards experiment and feature decisions to the app's event log, but only
 * while the app is in the foreground.
 */
package co.syvelix.util.experiments.optimizely

import android.content.Context
import android.provider.Settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.logEvent
import co.syvelix.util.experiments.ExperimentEvent
import co.syvelix.util.experiments.ExperimentType
import co.syvelix.util.experiments.fromVariationKey
import co.syvelix.util.experiments.FeatureType
import co.syvelix.util.experiments.IExperimentVariation
import co.syvelix.util.experiments.OptimizelyType

import com.jakewharton.rxrelay2.BehaviorRelay
import com.optimizely.ab.android.sdk.OptimizelyClient
import com.optimizely.ab.android.sdk.OptimizelyManager
import com.optimizely.ab.android.sdk.OptimizelyStartListener
import com.optimizely.ab.config.Variation
import com.optimizely.ab.notification.DecisionNotification
import com.optimizely.ab.notification.NotificationCenter
import com.optimizely.ab.notification.NotificationHandler

import io.reactivex.Observable

import org.koin.standalone.KoinComponent

class OptimizelyHelper(private val context: Context): KoinComponent {
    /**
     * Shared by every query and by trackEvent, so an attribute set once applies to all later
     * decisions until it is removed.
     */
    private val attributeMap: MutableMap<String, Any> by lazy { mutableMapOf<String, Any>() }

    /**
     * Built once per helper from the SDK key resource; the two intervals set how often queued
     * events are sent and how often the datafile is refreshed.
     */
    private val optimizelyManager: OptimizelyManager = OptimizelyManager.builder()
            .withSDKKey(context.getString(R.string.optimizely_sdk_key))
            .withErrorHandler(OptimizelyErrorHandler())
            .withEventDispatchInterval(600L)
            .withDatafileDownloadInterval(900L)
            .build(context)

    /**
     * A BehaviorRelay replays its latest value, so a subscriber that arrives after start still
     * receives Unit; nothing is emitted before onStart runs.
     */
    val initializationRelay: BehaviorRelay<Unit> = BehaviorRelay.create<Unit>()

    /**
     * The id switches once a customer id is stored, so the same device may land in a different
     * variation before and after that point.
     */
    fun getOptimizelyUserId(): String = UserPreferences.customerId ?: Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getOptimizelyClient(): OptimizelyClient = optimizelyManager.optimizely

    /**
     * Blocking start from the bundled raw datafile; the decision handler is attached right after
     * it.
     */
    fun initialize() {
        optimizelyManager.initialize(context, R.raw.optimizely_datafile)
        integrateWithAmplitude()
    }

    /**
     * The returned Observable is the relay itself. It emits Unit on start and never completes.
     */
    fun initializeAsync(): Observable<Unit> {
        optimizelyManager.initialize(context, R.raw.optimizely_datafile, object: OptimizelyStartListener {
            override fun onStart(client: OptimizelyClient) {
                try {
                    integrateWithAmplitude()
                } catch (e: Exception) {
                }
                // Runs even when attaching the handler threw, so subscribers waiting on startup
                // are still released.
                initializationRelay.accept(Unit)
            }
        })
        return initializationRelay
    }

    /**
     * Matches ignoring case against each constant's toString(); an unknown type gives null, and
     * that decision is then not logged.
     */
    private fun notificationTypeByNameOrNull(name: String): NotificationCenter.DecisionNotificationType? {
        for (type in NotificationCenter.DecisionNotificationType.values()) {
            if (name.equals(type.toString(), true)) { return type }
        }
        return null
    }

    private fun integrateWithAmplitude() {
        // When notificationCenter is null, no handler is registered and decisions go unlogged.
        optimizelyManager.optimizely.notificationCenter?.addNotificationHandler(DecisionNotification::class.java, object: NotificationHandler<DecisionNotification> {
            override fun handle(notification: DecisionNotification) {
                // Decisions are only logged while the app is in the foreground
                if (ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED) {
                    // label and section become null when the key is missing or is not a String;
                    // value falls back to an empty string when there is no customer id.
                    notificationTypeByNameOrNull(notification.type)?.let {
                        when (it) {
                            NotificationCenter.DecisionNotificationType.AB_TEST ->
                                context.logEvent(
                                    page = "[Optimizely]",
                                    funnel = "experiment",
                                    label = notification.decisionInfo["experimentKey"] as? String?,
                                    section = notification.decisionInfo["variationKey"] as? String?,
                                    value = UserPreferences.customerId ?: ""
                                )
                            // The featureEnabled entry is passed through as its raw value, uncast.
                            NotificationCenter.DecisionNotificationType.FEATURE ->
                                context.logEvent(
                                    page = "[Optimizely]",
                                    funnel = "feature",
                                    label = notification.decisionInfo["featureKey"] as? String?,
                                    section = "isEnabled",
                                    value = notification.decisionInfo["featureEnabled"]
                                )
                            else -> {}
                        }
                    }
                }
            }
        })
    }

    /**
     * Setting an existing key replaces its value.
     */
    fun setAttribute(key: String, value: Any) = attributeMap.set(key, value)
    fun removeAttribute(key: String) { attributeMap.remove(key) }
    /**
     * Returns the live map typed as read-only, not a copy, so a caller holding it sees later
     * setAttribute and removeAttribute calls.
     */
    fun getAttributes(): Map<String, Any> = attributeMap

    /**
     * Goes through activate, which also records an impression for the user each time it is called.
     */
    fun activateExperiment(experimentType: ExperimentType): IExperimentVariation =
        resolveOptimizelyValue<IExperimentVariation>(experimentType, getOptimizelyUserId())

    fun isFeatureEnabled(featureType: FeatureType): Boolean =
        resolveOptimizelyValue<Boolean>(featureType, getOptimizelyUserId())

    fun trackEvent(event: ExperimentEvent) {
        // An empty map takes the overload without attributes, matching how the query methods
        // choose.
        if (attributeMap.isNotEmpty()) getOptimizelyClient().track(event.eventKey, getOptimizelyUserId(), attributeMap)
        else getOptimizelyClient().track(event.eventKey, getOptimizelyUserId())
    }

    /**
     * T picks the SDK getter from its class; for example, getFeatureVariable<Int>(f, "limit")
     * calls getFeatureVariableInteger, and any T other than the four listed types throws.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun<reified T: Any> getFeatureVariable(featureType: FeatureType, variableKey: String, attributes: Map<String, Any> = getAttributes()): T? {
        if (!getOptimizelyClient().isValid) initialize()
        val hasAttributes = attributes.isNotEmpty()
        return when (T::class) {
            String::class -> if (hasAttributes) getOptimizelyClient().getFeatureVariableString(featureType.type, variableKey, getOptimizelyUserId(), attributes)
            else getOptimizelyClient().getFeatureVariableString(featureType.type, variableKey, getOptimizelyUserId())
            Int::class -> if (hasAttributes) getOptimizelyClient().getFeatureVariableInteger(featureType.type, variableKey, getOptimizelyUserId(), attributes)
            else getOptimizelyClient().getFeatureVariableInteger(featureType.type, variableKey, getOptimizelyUserId())
            Double::class -> if (hasAttributes) getOptimizelyClient().getFeatureVariableDouble(featureType.type, variableKey, getOptimizelyUserId(), attributes)
            else getOptimizelyClient().getFeatureVariableDouble(featureType.type, variableKey, getOptimizelyUserId())
            Boolean::class -> if (hasAttributes) getOptimizelyClient().getFeatureVariableBoolean(featureType.type, variableKey, getOptimizelyUserId(), attributes)
            else getOptimizelyClient().getFeatureVariableBoolean(featureType.type, variableKey, getOptimizelyUserId())
            else -> throw IllegalArgumentException("Feature variable must be String, Integer, Double or Boolean.")
        } as T?
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> resolveOptimizelyValue(optimizelyType: OptimizelyType, userId: String, attributes: Map<String, Any> = getAttributes()): R {
        if (!getOptimizelyClient().isValid) initialize()
        val hasAttributes = attributes.isNotEmpty()
        return when (optimizelyType) {
            is ExperimentType -> {
                val variation: Variation? = if (hasAttributes) getOptimizelyClient().activate(optimizelyType.type, userId, attributes)
                else getOptimizelyClient().activate(optimizelyType.type, userId)
                // variation is null when activate returns no variation, and fromVariationKey then
                // receives a null key.
                optimizelyType.fromVariationKey(variation?.key)
            }
            is FeatureType -> if (hasAttributes) getOptimizelyClient().isFeatureEnabled(optimizelyType.type, userId, attributes)
            else getOptimizelyClient().isFeatureEnabled(optimizelyType.type, userId)
            else -> throw IllegalArgumentException("OptimizelyType can only be either ExperimentType or FeatureType")
        } as R
    }
}
