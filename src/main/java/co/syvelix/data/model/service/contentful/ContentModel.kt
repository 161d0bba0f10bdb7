package co.syvelix.data.model.service.contentful

import co.syvelix.util.MissingTrackingValueException
import co.syvelix.util.logNonFatalException

/**
 * This interface should be implemented by all the classes built out of the app's Contentful content model types.
 * Any properties added here should be filled by the properties common to all model types.
 */
interface ContentModel {
    val id: String
    val internalName: String? // Value used in "internalName" field in Contentful
    val order: Int
    val versionEnabled: Boolean

    /**
     * The adapter id is built from both ID and Order.
     */
    val adapterId get() = (id + order).hashCode().toLong()

    /**
     * The tracking values default to the internal name.
     */
    val viewTrackingValue get() = internalName
    /**
     * Click tracking uses the same internal name as view tracking, so both are null when the entry
     * has no internal name.
     */
    val clickTrackingValue get() = internalName

    /**
     * The view tracking label is null unless it is implemented; the missing value is
     * logged as a non-fatal exception in production and thrown otherwise.
     *
     * Any [ContentModel] that is going to be used for tracking should include the implementation
     * on its own.
     */
    val viewTrackingLabel: String?
        get() {
            // The message names the concrete implementing class, so the reported exception shows
            // which model lacks its own label.
            val message = "${this::class.java.simpleName} viewTrackingLabel missing"
            if ("production" == "production") {
                logNonFatalException(MissingTrackingValueException(message))
            } else {
                throw MissingTrackingValueException(message)
            }

            return null
        }
    /**
     * Falls back to the view label, so a model that overrides only viewTrackingLabel gets a click
     * label too.
     */
    val clickTrackingLabel
        get() = viewTrackingLabel
}
