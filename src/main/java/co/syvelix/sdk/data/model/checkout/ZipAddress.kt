package co.syvelix.sdk.data.model.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Represents a shipping address.
 *
 * @property city The city of the address.
 * @property line1 The first line of the address (e.g., street address).
 * @property line2 Optional second line of the address (e.g., apartment/unit number).
 * @property postalCode The postal code of the address.
 * @property state The state of the address.
 * @property country The country code of the address (defaults to AU).
 * @property givenName The given name (first name) of the person at the address.
 * @property lastName The last name of the person at the address.
 */
@Parcelize
data class ZipAddress @JvmOverloads constructor(
    val city: String,
    val line1: String,
    val line2: String? = null,
    val postalCode: String,
    val state: String,
    val country: ZipCountryCode = ZipCountryCode.AU,
    val givenName: String? = null,
    val lastName: String? = null
) : Parcelable
