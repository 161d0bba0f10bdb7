/*
 * Carries a gift card order's ten nullable text fields and lets Android pass it through a Parcel.
 * writeToParcel and createFromParcel must handle the fields in the same order, because a Parcel is
 * read back sequentially with no field names.
 */
package co.syvelix.view.giftcards

import android.os.Parcel
import android.os.Parcelable

data class GiftcardOrder(
  val vendor: String?,
  val productId: String?,
  val chargeId: String?,
  val lastName: String?,
  val firstName: String?,
  val email: String?,
  val discount: String?,
  val price: String?,
  val reference: String?,
  val cardName: String?
) : Parcelable {

  /**
   * Writes fields in declaration order, which CREATOR reads back one-for-one.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(vendor)
    parcel.writeString(productId)
    parcel.writeString(chargeId)
    parcel.writeString(lastName)
    parcel.writeString(firstName)
    parcel.writeString(email)
    parcel.writeString(discount)
    parcel.writeString(price)
    parcel.writeString(reference)
    parcel.writeString(cardName)
  }

  /**
   * Zero marks no special contents such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<GiftcardOrder> {
      override fun createFromParcel(parcel: Parcel): GiftcardOrder {
        return GiftcardOrder(
          vendor = parcel.readString(),
          productId = parcel.readString(),
          chargeId = parcel.readString(),
          lastName = parcel.readString(),
          firstName = parcel.readString(),
          email = parcel.readString(),
          discount = parcel.readString(),
          price = parcel.readString(),
          reference = parcel.readString(),
          cardName = parcel.readString()
        )
      }

      // Returns an all-null array of the requested size.
      override fun newArray(size: Int): Array<GiftcardOrder?> {
        return arrayOfNulls(size)
      }
    }
  }
}
