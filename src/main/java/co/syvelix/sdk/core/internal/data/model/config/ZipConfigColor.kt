package co.syvelix.sdk.core.internal.data.model.config

/**
 * A named colour of the remote configuration; alpha runs from 0 to 1.
 */
data class ZipConfigColor(
    val name: String,
    val hexValue: String?,
    val alpha: Double?,
)
