/*
 * Experiments, each pairing a type string with the enum class that lists its variations.
 */
package co.syvelix.util.experiments

enum class ExperimentType(
    val type: String,
    val variationType: Class<*>
) : OptimizelyType {
    TNZ_BEFORE_ACTIVATION_CONTENT(
        type = "tnz_before_activation_content",
        variationType = ABVariation::class.java
    )
}
