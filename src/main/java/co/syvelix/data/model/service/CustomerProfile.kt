/*
 * Models a customer's identity and contact details for Moshi JSON mapping, with each key named
 * exactly as its property.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * Only the two addresses may be null; every other field is a non-null string.
 */
data class CustomerProfile(
    @Json(name = "billingAddress") val billingAddress: AddressDetails?,
    @Json(name = "customerId") val customerId: String,
    @Json(name = "dateOfBirth") val dateOfBirth: String,
    @Json(name = "firstName") val firstName: String,
    @Json(name = "gender") val gender: String,
    @Json(name = "email") val email: String,
    @Json(name = "lastName") val lastName: String,
    @Json(name = "mobileNumber") val mobileNumber: String,
    @Json(name = "residential") val residential: AddressDetails?
)
