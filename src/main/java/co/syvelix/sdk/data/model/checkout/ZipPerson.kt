/*
 * Holds a person's checkout details and copies them across Android Parcels by hand. The details
 * are required names and email, plus optional contact details, date of birth, billing address, id
 * and metadata. writeToParcel writes the fields in a fixed sequence, and Creator.createFromParcel
 * must read them back in exactly that sequence. Nullable nested objects, the Boolean and the
 * metadata map each get a leading 1/0 presence int, while nullable strings rely on Parcel's own
 * null encoding.
 */
package co.syvelix.sdk.data.model.checkout

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.helper.ext.parcelableCreator

data class ZipPerson @JvmOverloads constructor(
    val givenName: String,
    val lastName: String,
    val email: String,
    val middleName: String? = null,
    val maidenName: String? = null,
    val phone: String? = null,
    val dob: ZipDOB? = null,
    val gender: String? = null,
    val shippingAddressSameAsBilling: Boolean? = null,
    val billingAddress: ZipAddress? = null,
    val id: String? = null,
    val metadata: Map<String, Any>? = null
) : Parcelable {
    // Ten-digit numbers keep only their first and last two digits; numbers already containing an "x" are returned as-is
    val maskedPhone: String?
        get() = if (phone?.contains("x", ignoreCase = true) == true) phone else phone?.run {
            // Example: "0412345678" becomes "04 XXX XXX 78". A null phone yields null, and any
            // other length is returned unchanged.
            if (length == 10) "${phone.substring(0, 2)} XXX XXX ${phone.substring(8)}"
            else phone
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is ignored, and nested objects are always written with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(givenName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(middleName)
        parcel.writeString(maidenName)
        parcel.writeString(phone)
        // The 1/0 marker tells the reader whether a ZipDOB body follows. Without it, an absent
        // date of birth could not be told apart from the next field.
        if (dob != null) {
            parcel.writeInt(1)
            dob.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(gender)
        if (shippingAddressSameAsBilling != null) {
            parcel.writeInt(1)
            // A present Boolean takes two ints, presence and then value, so null, false and true
            // stay distinct.
            parcel.writeInt(if (shippingAddressSameAsBilling == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (billingAddress != null) {
            parcel.writeInt(1)
            billingAddress.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        if (metadata != null) {
            parcel.writeInt(1)
            parcel.writeInt(metadata.size)
            metadata.forEach { (key, value) ->
                parcel.writeString(key)
                // writeValue throws at runtime for value types a Parcel cannot hold.
                parcel.writeValue(value)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZipPerson> = Creator()
    }

    class Creator : Parcelable.Creator<ZipPerson> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ZipPerson {
            // The first three strings are required, so a null read there throws through !!.
            return ZipPerson(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    ZipDOB.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcelableCreator<ZipAddress>().createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The range runs size times, and each step reads one key and then one value,
                    // in written order. A size of 0 gives an empty map, not null.
                    val size = parcel.readInt()
                    (0..<size).associateBy({ parcel.readString() }, { parcel.readValue(Any::class.java.classLoader) }) as Map<String, Any>
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<ZipPerson?> {
            return arrayOfNulls(size)
        }
    }
}
