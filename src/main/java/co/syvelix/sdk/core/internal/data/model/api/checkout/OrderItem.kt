/*
 * Holds one checkout line item, with JSON keys mapped through Moshi's @Json names, and makes it
 * Parcelable so it can pass between Android components. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in exactly the same order. Each nullable non-string field is preceded by
 * an int flag, 1 for present and 0 for null, so the reader knows whether a value follows.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.ItemType
import com.squareup.moshi.Json

data class OrderItem(
  val name: String,
  val amount: String,
  val currency: Currency? = Currency.AUD,
  val description: String? = null,
  val sku: String? = null,
  val quantity: Int? = null,
  val type: ItemType? = null,
  @Json(name = "image_uri")
  val imageURI: String? = null,
  @Json(name = "item_uri")
  val itemURI: String? = null,
  @Json(name = "product_code")
  val productCode: String? = null,
  val metadata: Map<String, Any?>? = null
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
    parcel.writeString(amount)
    // Enums are written by constant name after the flag; on read, valueOf throws if the name no
    // longer matches a constant.
    parcel.writeInt(if (currency != null) 1 else 0)
    currency?.let { parcel.writeString(it.name) }
    parcel.writeString(description)
    parcel.writeString(sku)
    parcel.writeInt(if (quantity != null) 1 else 0)
    quantity?.let { parcel.writeInt(it) }
    parcel.writeInt(if (type != null) 1 else 0)
    type?.let { parcel.writeString(it.name) }
    parcel.writeString(imageURI)
    parcel.writeString(itemURI)
    parcel.writeString(productCode)
    // Metadata is written as the flag, then the entry count, then key and value pairs; each value
    // must be a type Parcel.writeValue accepts, or writing fails.
    parcel.writeInt(if (metadata != null) 1 else 0)
    metadata?.let {
      parcel.writeInt(it.size)
      for ((key, value) in it) {
        parcel.writeString(key)
        parcel.writeValue(value)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<OrderItem> {
    override fun createFromParcel(parcel: Parcel): OrderItem {
      val name = parcel.readString()!!
      val amount = parcel.readString()!!
      // Example: a null currency writes only the int 0, so the reader consumes that one int and
      // moves straight on to description.
      val currency = if (parcel.readInt() == 0) null else Currency.valueOf(parcel.readString()!!)
      val description = parcel.readString()
      val sku = parcel.readString()
      val quantity = if (parcel.readInt() == 0) null else parcel.readInt()
      val type = if (parcel.readInt() == 0) null else ItemType.valueOf(parcel.readString()!!)
      val imageURI = parcel.readString()
      val itemURI = parcel.readString()
      val productCode = parcel.readString()
      val metadata =
        if (parcel.readInt() == 0) null
        else {
          val size = parcel.readInt()
          val map = mutableMapOf<String, Any?>()
          repeat(size) {
            val key = parcel.readString()!!
            val value = parcel.readValue(Any::class.java.classLoader)
            map[key] = value
          }
          map
        }
      return OrderItem(
        name,
        amount,
        currency,
        description,
        sku,
        quantity,
        type,
        imageURI,
        itemURI,
        productCode,
        metadata
      )
    }
    override fun newArray(size: Int): Array<OrderItem?> {
      return arrayOfNulls(size)
    }
  }
}
