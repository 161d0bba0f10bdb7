/*
 * Converts Shipping to and from a JSON object with pickup, address, name, phone and tracking keys,
 * using Moshi-supplied adapters for the nested address and tracking objects. Every field is
 * optional: reading starts from Shipping() and copies in only the values whose keys appeared.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiShippingJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<Shipping>("KotshiJsonAdapter(Shipping)") {
  private val addressAdapter: JsonAdapter<Address?> = moshi.adapter(Address::class.java)

  private val trackingAdapter: JsonAdapter<Tracking?> = moshi.adapter(Tracking::class.java)

  companion object {
    // Option indexes 0 to 4 map to the when branches in fromJson, so this order must match them.
    private val options: JsonReader.Options =
        JsonReader.Options.of("pickup", "address", "name", "phone", "tracking")
  }

  /**
   * Writes null for a null Shipping, else all five keys in a fixed order.
   */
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
    writer.name("name")
    writer.value(value.name)
    writer.name("phone")
    writer.value(value.phone)
    writer.name("tracking")
    trackingAdapter.toJson(writer, value.tracking)
    writer.endObject()
  }

  /**
   * A JSON null returns null; no key is required, so an empty object {} yields Shipping()
   * unchanged.
   */
  override fun fromJson(reader: JsonReader): Shipping? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
    var _pickup: Boolean? = null
    var _address: Address? = null
    var _name: String? = null
    var _phone: String? = null
    var _tracking: Tracking? = null
    var set2: Int = 0
    var set3: Int = 0
    var set4: Int = 0
    var set5: Int = 0
    var set6: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _pickup = reader.nextBoolean()
          }
          // Each flag is set even when the value is JSON null, so {"pickup":null} gives pickup =
          // null instead of the default.
          set2 = set2 or 0x1
        }

        1 -> {
          _address = addressAdapter.fromJson(reader)
          set3 = set3 or 0x1
        }

        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _name = reader.nextString()
          }
          set4 = set4 or 0x1
        }

        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _phone = reader.nextString()
          }
          set5 = set5 or 0x1
        }

        4 -> {
          _tracking = trackingAdapter.fromJson(reader)
          set6 = set6 or 0x1
        }
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // copy replaces a default only where its flag is set, so absent keys keep the defaults of
    // Shipping().
    val __result = Shipping()
    return __result.copy(
        pickup = if (set2 and 0x1 == 0) __result.pickup else _pickup,
        address = if (set3 and 0x1 == 0) __result.address else _address,
        name = if (set4 and 0x1 == 0) __result.name else _name,
        phone = if (set5 and 0x1 == 0) __result.phone else _phone,
        tracking = if (set6 and 0x1 == 0) __result.tracking else _tracking,
    )
  }
}
