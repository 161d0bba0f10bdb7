/*
 * Two experiment variations, with A marked as the default.
 */
package co.syvelix.util.experiments

enum class ABVariation(override val isDefault: Boolean = false) : IExperimentVariation {
    A(true),
    B
}
