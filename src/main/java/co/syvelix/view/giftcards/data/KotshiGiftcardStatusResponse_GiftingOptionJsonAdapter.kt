/*
 * Converts a GiftingOption to and from a JSON object with four string fields. It needs no Moshi
 * instance because it reads and writes strings directly. Every field is optional, so fromJson
 * performs no presence checks.
 */
package co.syvelix.view.giftcards.data

import co.syvelix.view.giftcards.data.GiftcardStatusResponse.GiftingOption
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [GiftcardStatusResponse.GiftingOption].
 */
class KotshiGiftcardStatusResponse_GiftingOptionJsonAdapter :
    NamedJsonAdapter<GiftingOption>("KotshiJsonAdapter(GiftcardStatusResponse.GiftingOption)") {

  /**
   * A null option is written as a JSON null, and the four keys are written in options order.
   */
  override fun toJson(writer: JsonWriter, value_: GiftingOption?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("recipientEmail")
    writer.value(value_.recipientEmail)
    writer.name("recipientName")
    writer.value(value_.recipientName)
    writer.name("message")
    writer.value(value_.message)
    writer.name("deliveryDate")
    writer.value(value_.deliveryDate)
    writer.endObject()
  }

  /**
   * There are no isSet flags because every field may be null. An absent key and an explicit null
   * both give null, so {} yields a GiftingOption with all four fields null.
   */
  override fun fromJson(reader: JsonReader): GiftingOption? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<GiftingOption>()
    }
    var recipientEmail_: String? = null
    var recipientName_: String? = null
    var message_: String? = null
    var deliveryDate_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The branch index comes from the key's position in options, and -1 marks a key that is not
      // listed.
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            recipientEmail_ = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            recipientName_ = reader.nextString()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            message_ = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            deliveryDate_ = reader.nextString()
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown key and its whole value are discarded, so extra fields never cause a
          // failure.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result_ = GiftingOption(recipientEmail_, recipientName_, message_, deliveryDate_)
    return result_
  }

  companion object {
    /**
     * The order of these strings fixes the indices 0 to 3 used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("recipientEmail", "recipientName",
        "message", "deliveryDate")
  }
}
