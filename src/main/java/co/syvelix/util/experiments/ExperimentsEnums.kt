package co.syvelix.util.experiments

/**
 * Maps an experiment's variation class to concrete variations. fromVariationKey resolves a key by
 * case-insensitive name, and getDefaultVariation returns the default variation. Both first check
 * that variationType is an enum directly implementing IExperimentVariation. They then dispatch on
 * the known classes ABVariation and ABCVariation to the reified helpers, and throw
 * IllegalArgumentException for anything else.
 */
@Throws(IllegalArgumentException::class)
fun ExperimentType.fromVariationKey(variationKey: String?): IExperimentVariation {
    // interfaces lists only directly declared interfaces, so an enum that gets
    // IExperimentVariation through another interface fails this check.
    return when (variationType.isEnum && IExperimentVariation::class.java in variationType.interfaces) {
        true -> {
            when (variationType) {
                ABVariation::class.java -> {
                    // For TNZ_BEFORE_ACTIVATION_CONTENT, key "b" gives B, while null or an unknown
                    // key such as "z" falls back to the default A.
                    findVariation<ABVariation>(variationKey)
                }
                ABCVariation::class.java -> {
                    findVariation<ABCVariation>(variationKey)
                }
                else -> throw IllegalArgumentException("Variation type ${variationType.simpleName} is not expected.")
            }
        }
        false -> {
            throw IllegalArgumentException("Variation type is not valid.")
        }
    }
}

@Throws(IllegalArgumentException::class)
fun ExperimentType.getDefaultVariation(): IExperimentVariation {
    return when (variationType.isEnum && IExperimentVariation::class.java in variationType.interfaces) {
        true -> {
            when (variationType) {
                ABVariation::class.java -> {
                    // Gives A for both AB and ABC experiments, since A is the value flagged
                    // isDefault.
                    findDefaultExperimentVariation<ABVariation>()
                }
                ABCVariation::class.java -> {
                    findDefaultExperimentVariation<ABCVariation>()
                }
                else -> throw IllegalArgumentException("Variation type ${variationType.simpleName} is not expected.")
            }
        }
        false -> {
            throw IllegalArgumentException("Variation type is not valid.")
        }
    }
}

/**
 * Returns the variation marked as default, or the first variation if none is marked.
 */
inline fun <reified T : Enum<T>> findDefaultExperimentVariation(): IExperimentVariation =
    enumValues<T>().let { values ->
        (values.firstOrNull { (it as IExperimentVariation).isDefault } ?: values.first()) as IExperimentVariation
    }

/**
 * Looks up a variation by name ignoring case and falls back to the default variation.
 */
inline fun <reified T : Enum<T>> findVariation(name: String?): IExperimentVariation =
    name?.let { key ->
        T::class.java.enumConstants?.firstOrNull { it.name.equals(key, true) } as? IExperimentVariation
    } ?: findDefaultExperimentVariation<T>()
