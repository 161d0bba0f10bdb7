/*
 * Order line item that Moshi reads from JSON, with product_code mapped to productCode, and that
 * Android can pass in a Parcel. writeToParcel and the Parcel constructor must list the fields in
 * the same order, because Parcel values carry no names.
 */
package co.syvelix.data.model.service.checkout.qr

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class QrOrderItem (
    val name: String,
    val amount: String,
    val currency: String?,
    val description: String?,
    val sku: String?,
    val quantity: Int?,
    val imageURI: String?,
    val itemURI: String?,
    @Json(name= "product_code")val productCode: String?
): Parcelable {
    /**
     * Rebuilds an item by reading the fields in exactly the order writeToParcel wrote them. For
     * quantity it reads a flag int first: 0 gives null, and any other value means the next int is
     * the quantity.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(amount)
        parcel.writeString(currency)
        parcel.writeString(description)
        parcel.writeString(sku)
        // presence flag, then the value
        if (quantity != null) {
            parcel.writeInt(1)
            parcel.writeInt(quantity)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(imageURI)
        parcel.writeString(itemURI)
        parcel.writeString(productCode)
    }

    /**
     * No file descriptors are written, so the flags are zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QrOrderItem> {
        override fun createFromParcel(parcel: Parcel): QrOrderItem {
            return QrOrderItem(parcel)
        }

        override fun newArray(size: Int): Array<QrOrderItem?> {
            return arrayOfNulls(size)
        }
    }

}
