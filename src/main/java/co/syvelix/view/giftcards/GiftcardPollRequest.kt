/*
 * Wraps a single nullable order id for passing through a Parcel, writing it and reading it back as
 * one string.
 */
package co.syvelix.view.giftcards

import android.os.Parcel
import android.os.Parcelable

data class GiftcardPollRequest(
  val orderId: String?
) : Parcelable {
 /**
  * The single string written here is the only value createFromParcel reads.
  */
 override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(orderId)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<GiftcardPollRequest> {
      override fun createFromParcel(parcel: Parcel): GiftcardPollRequest {
        return GiftcardPollRequest(
          orderId = parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<GiftcardPollRequest?> {
        return arrayOfNulls(size)
      }
    }
  }
}
