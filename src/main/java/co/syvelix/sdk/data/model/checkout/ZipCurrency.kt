package co.syvelix.sdk.data.model.checkout

/**
 * Represents the supported currencies for Zip transactions.
 *
 * @property AUD Represents the Australian Dollar.
 * @property NZD Represents the New Zealand Dollar.
 */
enum class ZipCurrency {
    /**
     * AUD is the cart default, and added shipping and tax items take the cart's currency.
     */
    AUD,
    NZD
}
