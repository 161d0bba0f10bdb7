/*
 * Carries an in-store checkout order result with its consumer id and product type, and writes
 * these three values to a Parcel in the same order that CREATOR reads them.
 */
package co.syvelix.data.model.pojo.instore

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse

data class InstoreCheckoutModel(
    val consumerId: Int,
    override val response: InStoreCheckoutOrderResponse,
    override val productType: ProductType
) : CheckoutModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(consumerId)
        // The response goes through Java serialization, so it must be Serializable; on reading,
        // the cast fails if a different type was written.
        parcel.writeSerializable(response)
        parcel.writeString(productType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InstoreCheckoutModel> {
        override fun createFromParcel(parcel: Parcel): InstoreCheckoutModel {
            return InstoreCheckoutModel(
                parcel.readInt(),
                parcel.readSerializable() as InStoreCheckoutOrderResponse,
                ProductType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<InstoreCheckoutModel?> {
            return arrayOfNulls(size)
        }
    }
}
