/*
 * An IllegalStateException with an optional message, defaulting to none.
 */
package co.syvelix.util

class MissingTrackingValueException(message: String? = null) : IllegalStateException(message)
