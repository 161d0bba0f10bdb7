/*
 * Converts a GiftcardPollRequest to and from a JSON object holding only an orderId string, using
 * Moshi's JsonReader and JsonWriter; toJson writes null for a null request, and fromJson builds
 * the request after consuming the whole object.
 */
package co.syvelix.view.giftcards

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiGiftcardPollRequestJsonAdapter : NamedJsonAdapter<GiftcardPollRequest>("KotshiJsonAdapter(GiftcardPollRequest)") {
  override fun toJson(writer: JsonWriter, value_: GiftcardPollRequest?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("orderId")
    writer.value(value_.orderId)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): GiftcardPollRequest? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
    var orderId: String? = null
    reader.beginObject()
    // selectName returns the key's index in options, so 0 means orderId and -1 means any other
    // key, whose name and value are skipped.
    while (reader.hasNext()) when (reader.selectName(options)) {
      0 -> {
        if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          orderId = reader.nextString()
        }
      }
      -1 -> {
        reader.skipName()
        reader.skipValue()
      }
    }
    reader.endObject()

    return co.syvelix.view.giftcards.GiftcardPollRequest(
      orderId = orderId
    )
  }

  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "orderId")
  }
}
