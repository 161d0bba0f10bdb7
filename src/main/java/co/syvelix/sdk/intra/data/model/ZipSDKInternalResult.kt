/*
 * Parcelable pairing of a shopping cart with its charge response. The cart is written inline
 * through its own writeToParcel, and the response is written as a parcelable with its class
 * recorded. createFromParcel must read them back in that same order.
 */
package co.syvelix.sdk.intra.data.model

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.data.model.ZipChargeResponse
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart

/**
 * Holds the shopping cart together with its charge response.
 */
internal data class ZipSDKInternalResult(
    val shoppingCart: ZipShoppingCart,
    val chargeResponse: ZipChargeResponse
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The cart is written without its class name, so reading it back calls
        // ZipShoppingCart.CREATOR directly rather than readParcelable.
        shoppingCart.writeToParcel(parcel, 0)
        writeParcelable(chargeResponse, flags)
    }

    companion object CREATOR : Parcelable.Creator<ZipSDKInternalResult> {
        override fun createFromParcel(parcel: Parcel) = ZipSDKInternalResult(
            ZipShoppingCart.CREATOR.createFromParcel(parcel),
            parcel.readParcelable<ZipChargeResponse>(ZipSDKInternalResult::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<ZipSDKInternalResult?> = arrayOfNulls(size)
    }
}
