/*
 * Moshi adapter for ContactInfoModelMetadata, written as an object with a single expiry key.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter

/** JsonAdapter for [ContactInfoModelMetadata] */
public class KotshiContactInfoModelMetadataJsonAdapter : NamedJsonAdapter<ContactInfoModelMetadata>("KotshiJsonAdapter(ContactInfoModelMetadata)") {
  override fun toJson(writer: JsonWriter, `value`: ContactInfoModelMetadata?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("expiry")
    // A null expiry is handed to the writer as a JSON null.
    writer.value(value.expiry)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ContactInfoModelMetadata? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var expiry: Int? = null
    // Distinguishes a present expiry key from an absent one when building the result.
    var expiry_isSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextInt fails on a fractional or out-of-range number rather than rounding.
            expiry = reader.nextInt()
          }
          expiry_isSet = true
        }
        -1 -> {
          // Unknown name, skip it
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Starts from the default instance and copies in expiry only if the key appeared. So {} and
    // {"expiry":null} both give expiry null, and {"expiry":30} gives 30.
    val result = ContactInfoModelMetadata()
    return result.copy(
      expiry = if (expiry_isSet) expiry else result.expiry
    )
  }

  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of("expiry")
  }
}
