/*
 * Parcelable postal address. line2 and both name fields are optional, and three fields use
 * snake_case JSON names such as postal_code.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

import com.squareup.moshi.Json

@Parcelize
data class Address(
    val city: String,
    val country: String,
    val line1: String,
    val line2: String? = null,
    @Json(name = "postal_code")
    val postalCode: String,
    val state: String,
    @Json(name = "given_name")
    val givenName: String? = null,
    @Json(name = "last_name")
    val lastName: String? = null
) : Parcelable
