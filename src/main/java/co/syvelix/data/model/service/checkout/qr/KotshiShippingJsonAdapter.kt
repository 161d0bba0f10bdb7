/*
 * Converts Shipping to and from JSON with Moshi. pickup is a plain boolean, while address and
 * tracking go to adapters taken from the Moshi instance at construction. No field is required, so
 * an empty object {} gives a Shipping with all three fields null.
 */
package co.syvelix.data.model.service.checkout.qr

import co.syvelix.data.model.service.Address
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

class KotshiShippingJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Shipping>("KotshiJsonAdapter(Shipping)") {

  private val addressAdapter: JsonAdapter<Address> = moshi.adapter(Address::class.javaObjectType)
  private val shippingTrackingAdapter: JsonAdapter<ShippingTracking> = moshi.adapter(ShippingTracking::class.javaObjectType)

  override fun toJson(writer: JsonWriter, value: Shipping?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("pickup")
    writer.value(value.pickup)
    writer.name("address")
    addressAdapter.toJson(writer, value.address)
    writer.name("tracking")
    shippingTrackingAdapter.toJson(writer, value.tracking)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Shipping? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var pickup: Boolean? = null
    var address: Address? = null
    var tracking: ShippingTracking? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(OPTIONS)) {
        // nextBoolean accepts only a literal true or false, so a string such as "true" throws
        // JsonDataException.
        0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else pickup = reader.nextBoolean()
        // Unlike pickup, this value goes to the delegate adapter even when it is null. Whatever
        // that adapter returns replaces any earlier address from a repeated key.
        1 -> address = addressAdapter.fromJson(reader)
        2 -> tracking = shippingTrackingAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Shipping(
        pickup = pickup,
        address = address,
        tracking = tracking
    )
  }

  companion object {
    private val OPTIONS: JsonReader.Options = JsonReader.Options.of("pickup", "address", "tracking")
  }
}
