/*
 * Cardholder address carried in a tokenization reply; every field is nullable free text.
 */
package co.syvelix.data.model.service

data class VirtualCardTokenizeUserAddress(
    val name: String?,
    val address1: String?,
    val address2: String?,
    val city: String?,
    val state: String?,
    val zip: String?,
    val country: String?,
    val phone: String?
)
