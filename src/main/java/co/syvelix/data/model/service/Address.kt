/*
 * Parcelable postal address; CREATOR rebuilds each instance through the secondary constructor,
 * which reads the Parcel back one field at a time.
 */
package co.syvelix.data.model.service

import android.os.Parcel
import android.os.Parcelable

/**
 * A postal address; only country is always present.
 */
data class Address(
    val line1: String?,
    val line2: String?,
    val city: String?,
    val state: String?,
    val postCode: String?,
    val country: String,
    val recipient: String?,
    val latitude: Double?,
    val longitude: Double?
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    /**
     * Write order must match the read order of the Parcel constructor; a new field goes at the
     * same position in both, or every later field is read into the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(line1)
        parcel.writeString(line2)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(postCode)
        // country is non-null here, but the Parcel constructor still turns a null read into an
        // empty string.
        parcel.writeString(country)
        parcel.writeString(recipient)
        // writeValue tags each coordinate with its type, so a null latitude or longitude comes
        // back as null rather than zero.
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
