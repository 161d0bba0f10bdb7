/*
 * Gives callers one object that forwards user attributes, startup, experiment activation, feature
 * checks and event tracking to an OptimizelyHelper. Most methods are single delegations.
 * getFeatureVariableString does more: it starts the client again if it reports invalid, then
 * chooses a lookup overload depending on whether any user attributes are set. Attributes set
 * beforehand therefore change which overload later lookups use.
 */
package co.syvelix.util.experiments

import co.syvelix.util.experiments.optimizely.OptimizelyHelper

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable

import org.koin.standalone.KoinComponent

class ExperimentsManager(
    private val optimizelyHelper: OptimizelyHelper
) : KoinComponent {

    /**
     * Stored in the helper; a non-empty attribute map makes getFeatureVariableString use the
     * overloads that take attributes.
     */
    fun setUserAttribute(key: String, value: Any) {
        optimizelyHelper.setAttribute(key, value)
    }

    fun removeUserAttribute(key: String) {
        optimizelyHelper.removeAttribute(key)
    }

    fun initialize() = optimizelyHelper.initialize()

    fun initializeAsync(): Observable<Unit> = optimizelyHelper.initializeAsync()

    /**
     * The cast is unchecked, so T must be the variation class the helper returns for this
     * experiment type.
     */
    fun <T : IExperimentVariation> activateExperiment(experimentType: ExperimentType): T =
        optimizelyHelper.activateExperiment(experimentType) as T

    /**
     * Comes from the enum value itself without touching the client, so it can be read before
     * initialization.
     */
    fun <T : IExperimentVariation> getDefaultVariation(experimentType: ExperimentType): T =
        experimentType.getDefaultVariation() as T

    fun isFeatureEnabled(featureType: FeatureType) = optimizelyHelper.isFeatureEnabled(featureType)

    fun getFeatureVariableString(featureType: FeatureType, variableKey: String): String? {
        // This snapshot is taken before any re-initialization below, and hasAttributes is decided
        // from it.
        val attributes = optimizelyHelper.getAttributes()
        // An invalid client is started synchronously so the lookup below queries a running client.
        if (!optimizelyHelper.getOptimizelyClient().isValid) {
            optimizelyHelper.initialize()
        }
        val hasAttributes = attributes.isNotEmpty()
        // Typed feature variable lookup; the requested type here is String
        val value: Any? = when (String::class) {
            // With attributes the four-argument overload passes them for targeting; with none,
            // only the user id is sent.
            String::class -> if (hasAttributes) {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableString(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId(), optimizelyHelper.getAttributes())
            } else {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableString(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId())
            }
            Int::class -> if (hasAttributes) {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableInteger(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId(), attributes)
            } else {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableInteger(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId())
            }
            Double::class -> if (hasAttributes) {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableDouble(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId(), attributes)
            } else {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableDouble(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId())
            }
            Boolean::class -> if (hasAttributes) {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableBoolean(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId(), attributes)
            } else {
                optimizelyHelper.getOptimizelyClient().getFeatureVariableBoolean(
                    featureType.type, variableKey,
                    optimizelyHelper.getOptimizelyUserId())
            }
            else -> throw IllegalArgumentException("Feature variable must be String, Integer, Double or Boolean.")
        }
        // The client may return null, for example for an unknown key, and the nullable cast passes
        // that null through.
        return value as String?
    }

    fun trackEvent(event: ExperimentEvent) = optimizelyHelper.trackEvent(event)

    /**
     * BehaviorRelay gives new subscribers its latest value, if any, so observers that subscribe
     * late still see a completed initialization.
     */
    val initializationEvent: BehaviorRelay<Unit> get() = optimizelyHelper.initializationRelay
}
