/*
 * Carries a QR checkout order result with its string consumer id and product type, and parcels
 * these three values in the order CREATOR reads them back.
 */
package co.syvelix.data.model.pojo.instore

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse

data class QrCheckoutModel(
    val consumerId: String,
    override val response: QrCheckoutOrderResponse,
    override val productType: ProductType
) : CheckoutModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(consumerId)
        // The response parcels itself in place, so QrCheckoutOrderResponse.CREATOR must read
        // exactly what this call writes before productType follows.
        response.writeToParcel(parcel, 0)
        parcel.writeString(productType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QrCheckoutModel> {
        override fun createFromParcel(parcel: Parcel): QrCheckoutModel {
            // consumerId and productType are non-null, so the !! reads hold as long as the parcel
            // came from writeToParcel.
            return QrCheckoutModel(
                parcel.readString()!!,
                QrCheckoutOrderResponse.CREATOR.createFromParcel(parcel) as QrCheckoutOrderResponse,
                ProductType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<QrCheckoutModel?> {
            return arrayOfNulls(size)
        }
    }
}
