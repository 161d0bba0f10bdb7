/*
 * Carrier tracking details for a shipment, carried inside a Shipping parcel.
 */
package co.syvelix.data.model.service.checkout.qr

import android.os.Parcel
import android.os.Parcelable

data class ShippingTracking(
        val number: String?,

        /** Optional tracking URI       */
        var uri: String?,

        /** Carrier that will deliver */
        var carrier: String?

) : Parcelable {
    /**
     * Reads number, uri and carrier in the order writeToParcel writes them. Reordering either side
     * would put values in the wrong fields, including inside an enclosing Shipping parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * writeString accepts null, so these fields need no presence flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeString(uri)
        parcel.writeString(carrier)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShippingTracking> {
        override fun createFromParcel(parcel: Parcel): ShippingTracking {
            return ShippingTracking(parcel)
        }

        override fun newArray(size: Int): Array<ShippingTracking?> {
            return arrayOfNulls(size)
        }
    }

}
