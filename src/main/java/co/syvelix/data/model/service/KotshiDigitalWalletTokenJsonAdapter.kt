/*
 * Converts DigitalWalletToken values to and from JSON objects with eight camelCase keys: seven are
 * strings and device is a nested object. In both directions the device key is handed to an adapter
 * fetched from the Moshi instance at construction. Every property is nullable, so fromJson never
 * fails for a missing key. It reads keys in any order and skips unknown ones, and an empty object
 * {} yields a token whose fields are all null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.NamedJsonAdapter

class KotshiDigitalWalletTokenJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<DigitalWalletToken>("KotshiJsonAdapter(DigitalWalletToken)") {
  private companion object {
    /**
     * The order here fixes the when indices in fromJson, with device at 1 and tokenReferenceId at
     * 7.
     */
    @JvmStatic private val options: JsonReader.Options = JsonReader.Options.of("createdTime", "device",
        "fulfillmentStatus", "issuerEligibilityDecision", "lastModifiedTime", "state", "token",
        "tokenReferenceId")
  }

  private val digitalWalletTokenDeviceAdapter: JsonAdapter<DigitalWalletToken.Device> =
      moshi.adapter<DigitalWalletToken.Device>(DigitalWalletToken.Device::class.java)

  /**
   * Null properties are passed to writer.value as null; Moshi then writes a JSON null or drops the
   * pair, depending on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: DigitalWalletToken?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("createdTime")
      writer.value(value_.createdTime)

      writer.name("device")
      // A null device is passed on as well, so the delegate decides what is written for it.
      this.digitalWalletTokenDeviceAdapter.toJson(writer, value_.device)

      writer.name("fulfillmentStatus")
      writer.value(value_.fulfillmentStatus)

      writer.name("issuerEligibilityDecision")
      writer.value(value_.issuerEligibilityDecision)

      writer.name("lastModifiedTime")
      writer.value(value_.lastModifiedTime)

      writer.name("state")
      writer.value(value_.state)

      writer.name("token")
      writer.value(value_.token)

      writer.name("tokenReferenceId")
      writer.value(value_.tokenReferenceId)

      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): DigitalWalletToken? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<DigitalWalletToken>()
    var builderCreatedTime: String? = null
    var builderDevice: DigitalWalletToken.Device? = null
    var builderFulfillmentStatus: String? = null
    var builderIssuerEligibilityDecision: String? = null
    var builderLastModifiedTime: String? = null
    var builderState: String? = null
    var builderToken: String? = null
    var builderTokenReferenceId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is consumed and the variable stays null, matching an absent key; for a
          // repeated key, a later null does not clear an earlier string.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderCreatedTime = reader.nextString()
          }
        }
        1 -> {
          // The delegate reads the whole device value, null included, and its result replaces any
          // earlier device.
          builderDevice = this.digitalWalletTokenDeviceAdapter.fromJson(reader)
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderFulfillmentStatus = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderIssuerEligibilityDecision = reader.nextString()
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderLastModifiedTime = reader.nextString()
          }
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderState = reader.nextString()
          }
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderToken = reader.nextString()
          }
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderTokenReferenceId = reader.nextString()
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No required-field check runs before construction, because every constructor argument here
    // accepts null.
    return DigitalWalletToken(
      createdTime = builderCreatedTime,
      device = builderDevice,
      fulfillmentStatus = builderFulfillmentStatus,
      issuerEligibilityDecision = builderIssuerEligibilityDecision,
      lastModifiedTime = builderLastModifiedTime,
      state = builderState,
      token = builderToken,
      tokenReferenceId = builderTokenReferenceId
    )
  }
}
