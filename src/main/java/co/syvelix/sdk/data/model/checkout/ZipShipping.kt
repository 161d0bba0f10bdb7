/*
 * Holds optional shipping details and parcels them by hand: address, pickup choice, contact name
 * and phone, and tracking. Every field is nullable. The nested objects and the pickup Boolean
 * carry a leading 1/0 presence int, and the strings rely on Parcel's null encoding. Creator must
 * read in the same order that writeToParcel writes.
 */
package co.syvelix.sdk.data.model.checkout

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.helper.ext.parcelableCreator

data class ZipShipping @JvmOverloads constructor(
    val address: ZipAddress? = null,
    val pickup: Boolean? = null,
    val name: String? = null,
    val phone: String? = null,
    val tracking: ZipTracking? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is address, pickup, name, phone, tracking. Changing it here without changing
     * createFromParcel misaligns every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (pickup != null) {
            parcel.writeInt(1)
            // When present, pickup takes two ints, so null, false and true all survive the round
            // trip.
            parcel.writeInt(if (pickup == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(phone)
        if (tracking != null) {
            parcel.writeInt(1)
            tracking.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZipShipping> = Creator()
    }

    class Creator : Parcelable.Creator<ZipShipping> {
        override fun createFromParcel(parcel: Parcel): ZipShipping {
            return ZipShipping(
                if (parcel.readInt() != 0) {
                    // The address body is read only when its marker is nonzero. Its creator comes
                    // from parcelableCreator, while tracking uses ZipTracking.CREATOR directly.
                    parcelableCreator<ZipAddress>().createFromParcel(parcel)
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    ZipTracking.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<ZipShipping?> {
            return arrayOfNulls(size)
        }
    }
}
