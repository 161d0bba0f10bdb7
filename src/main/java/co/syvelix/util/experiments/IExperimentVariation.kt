/*
 * Implemented by experiment variations, each reporting whether it is the default one.
 */
package co.syvelix.util.experiments

interface IExperimentVariation {
    val isDefault: Boolean
}
