package co.syvelix.sdk.data.model.checkout

/**
 * Represents the type of checkout for a Zip transaction.
 *
 * @property STANDARD Represents a standard checkout process.
 * @property EXPRESS Represents an express checkout process.
 */
enum class ZipCheckoutType {
    /**
     * A cart's checkoutType defaults to null, so neither value is implied.
     */
    STANDARD,
    EXPRESS
}
