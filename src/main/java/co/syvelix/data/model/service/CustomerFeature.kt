/*
 * Exposes three customer feature flags backed by a key-value map; any absent key falls back to
 * Defaults, where every flag is false.
 */
package co.syvelix.data.model.service

class CustomerFeature
constructor(
    map: Map<String, Any?>? = null
) :
    ICustomerFeature {
    private val jsonMap = JsonPropertyMap(map ?: emptyMap())

    // Each access looks up the snake_case key, e.g. feature_zip_pay_bill.
    override val featureZipPayBill: Boolean by jsonMap
    override val featureZipMap: Boolean by jsonMap
    override val featureZipExplore: Boolean by jsonMap

    companion object Defaults : ICustomerFeature {
        override val featureZipPayBill: Boolean = false
        override val featureZipMap: Boolean = false
        override val featureZipExplore: Boolean = false
    }
}
