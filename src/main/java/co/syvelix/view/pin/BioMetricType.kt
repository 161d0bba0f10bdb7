/*
 * Models whether biometrics exist: None, or an Available kind whose displayName defaults to its
 * name.
 */
package co.syvelix.view.pin

internal sealed class BioMetricType(open val name: String) {
    object None : BioMetricType("None")

    sealed class Available(
        override val name: String,
        val displayName: String = name,
    ) : BioMetricType(name) {
        object Unknown : Available("Unknown")
        object Multiple : Available("biometrics")
        /**
         * Iris and Face display the generic biometrics label.
         */
        object Iris : Available("iris", "biometrics")
        object Fingerprint : Available("fingerprint")
        object Face : Available("face", "biometrics")
    }

}
