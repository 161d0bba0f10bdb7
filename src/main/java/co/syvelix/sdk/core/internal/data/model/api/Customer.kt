/*
 * Holds a customer profile read from JSON and carries it between Android components through a
 * hand-written Parcelable. maskedPhone derives a display form of the phone number.
 */
package co.syvelix.sdk.core.internal.data.model.api

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Customer(
    @Json(name = "customer_id")
    val customerId: String?,
    @Json(name = "given_name")
    val givenName: String?,
    @Json(name = "family_name")
    val familyName: String?,
    val email: String,
    @Json(name = "phone_number")
    val phone: String?,
    val sub: String,
) : Parcelable {

    /**
     * The write order must match the reads in createFromParcel, because the parcel holds only the
     * strings in sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerId)
        parcel.writeString(givenName)
        parcel.writeString(familyName)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(sub)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Customer> {
        override fun createFromParcel(parcel: Parcel): Customer {
            // Reads the six strings in write order. Email and sub are asserted non-null, so a null
            // there throws.
            return Customer(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Customer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Customer> = Creator()
    }

    // Shows only the first and last two digits unless the number is already masked
    val maskedPhone: String?
        get() = phone?.let { number ->
            if (!number.contains("x", ignoreCase = true))
                // For 0412345678 this yields 04 XXX XXX 78. A number containing x in either case
                // is returned unchanged.
                phone.substring(0, 2) + " XXX XXX " + phone.substring(phone.length - 2) else phone
        }
}
