package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * The account a virtual card is created for. parentAccountIds is only sent for single-use cards.
 */
data class AccountRequest(
    @Json(name = "id")
    val id: String,
    @Json(name = "type")
    val type: Type,
    @Json(name = "customerProfile")
    val customerProfile: CustomerProfile,
    @Json(name = "parentAccountIds")
    val parentAccountIds: List<Int>?
)
