/*
 * Converts DigitalWalletToken.Device values to and from flat JSON objects of seven string keys,
 * from deviceId to type. toJson writes all seven in a fixed order, and fromJson reads them in any
 * order into locals before one constructor call. No key is required: absent keys and JSON nulls
 * leave the matching property null, and unknown keys are skipped. As a result, {} reads as a
 * Device with every field null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter

class KotshiDigitalWalletToken_DeviceJsonAdapter : NamedJsonAdapter<DigitalWalletToken.Device>("KotshiJsonAdapter(DigitalWalletToken.Device)") {
  private companion object {
    /**
     * Each name's position is its branch index in fromJson, from deviceId at 0 to type at 6.
     */
    @JvmStatic private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "ipAddress",
        "languageCode", "location", "name", "phoneNumber", "type")
  }

  override fun toJson(writer: JsonWriter, value_: DigitalWalletToken.Device?) {
    // A null Device becomes a JSON null rather than an empty object.
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("deviceId")
      writer.value(value_.deviceId)

      writer.name("ipAddress")
      writer.value(value_.ipAddress)

      writer.name("languageCode")
      writer.value(value_.languageCode)

      writer.name("location")
      writer.value(value_.location)

      writer.name("name")
      writer.value(value_.name)

      writer.name("phoneNumber")
      writer.value(value_.phoneNumber)

      writer.name("type")
      writer.value(value_.type)

      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): DigitalWalletToken.Device? {
    // A top-level JSON null is consumed and returned as a null Device without opening an object.
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<DigitalWalletToken.Device>()
    var builderDeviceId: String? = null
    var builderIpAddress: String? = null
    var builderLanguageCode: String? = null
    var builderLocation: String? = null
    var builderName: String? = null
    var builderPhoneNumber: String? = null
    var builderType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Peeking first keeps nextString away from a null token, which Moshi's nextString
          // rejects; the null is skipped and the field stays null.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderDeviceId = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderIpAddress = reader.nextString()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderLanguageCode = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderLocation = reader.nextString()
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderName = reader.nextString()
          }
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderPhoneNumber = reader.nextString()
          }
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderType = reader.nextString()
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName followed by skipValue drops an unknown key along with its whole value,
          // including nested arrays or objects.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Built without a missing-field check, since every argument may be null.
    return DigitalWalletToken.Device(
      deviceId = builderDeviceId,
      ipAddress = builderIpAddress,
      languageCode = builderLanguageCode,
      location = builderLocation,
      name = builderName,
      phoneNumber = builderPhoneNumber,
      type = builderType
    )
  }
}
