/*
 * Converts ShippingTracking to and from JSON with Moshi, as an object of three optional strings:
 * number, uri and carrier. fromJson ignores unknown keys and never throws for a missing field, so
 * {} gives a ShippingTracking with all three fields null.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class KotshiShippingTrackingJsonAdapter : NamedJsonAdapter<ShippingTracking>("KotshiJsonAdapter(ShippingTracking)") {

  override fun toJson(writer: JsonWriter, value: ShippingTracking?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("number")
    writer.value(value.number)
    writer.name("uri")
    writer.value(value.uri)
    writer.name("carrier")
    writer.value(value.carrier)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ShippingTracking? {
    // Only a JSON null here returns null; any other token that is not an object makes beginObject
    // throw.
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var number: String? = null
    var uri: String? = null
    var carrier: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(OPTIONS)) {
        // If a key repeats, the last non-null string wins, because each branch overwrites the
        // local and nulls are skipped.
        0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else number = reader.nextString()
        1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else uri = reader.nextString()
        2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else carrier = reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShippingTracking(
        number = number,
        uri = uri,
        carrier = carrier
    )
  }

  companion object {
    private val OPTIONS: JsonReader.Options = JsonReader.Options.of("number", "uri", "carrier")
  }
}
