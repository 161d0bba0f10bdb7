/*
 * Shipping details for an order, passed between Android components as a Parcel. Each nullable
 * field is written as an int presence flag, 1 or 0, followed by the value only when it is present.
 * The Parcel constructor reads them back in the same order.
 */
package co.syvelix.data.model.service.checkout.qr

import android.os.Parcel
import android.os.Parcelable

import co.syvelix.data.model.service.Address

data class Shipping(
        val pickup: Boolean?,

        val address: Address?,

        val tracking: ShippingTracking?
) : Parcelable {
    /**
     * A pickup of true is stored as a second int 1, and false as 0. Address and ShippingTracking
     * then read their own fields from the current position in the same parcel.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) Address.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ShippingTracking.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (pickup != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (pickup) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (tracking != null) {
            parcel.writeInt(1)
            tracking.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Shipping> {
        override fun createFromParcel(parcel: Parcel): Shipping {
            return Shipping(parcel)
        }

        override fun newArray(size: Int): Array<Shipping?> {
            return arrayOfNulls(size)
        }
    }

}
