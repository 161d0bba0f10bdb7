package co.syvelix.sdk.data.model.checkout

/**
 * Represents the country codes used for the shipping address.
 *
 * @property AU Represents the country code for Australia.
 * @property NZ Represents the country code for New Zealand.
 */
enum class ZipCountryCode {
    /**
     * AU is the default country of a ZipAddress.
     */
    AU,
    NZ
}
