/*
 * Converts CheckoutToken to and from JSON for Moshi under the keys token, session_id and
 * expiry_seconds. Writing emits the three fields in that order, or a JSON null for a null value.
 * Reading matches keys against the options table and skips unknown keys and fields holding JSON
 * null. It then gathers every absent field into one NullPointerException before building the
 * object.
 */
package co.syvelix.data.model.service.instore

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused")
class KotshiCheckoutTokenJsonAdapter : NamedJsonAdapter<CheckoutToken>("KotshiJsonAdapter(CheckoutToken)") {
  override fun toJson(writer: JsonWriter, value: CheckoutToken?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("token").value(value.token)
    writer.name("session_id").value(value.sessionId)
    writer.name("expiry_seconds").value(value.expirySeconds)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): CheckoutToken? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var tokenValue: String? = null
    var sessionIdValue: String? = null
    // Double cannot hold null, so expirySecondsIsSet records whether expiry_seconds was actually
    // read; otherwise an explicit 0.0 and a missing key would look the same.
    var expirySecondsValue: Double = 0.0

    var expirySecondsIsSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (0 token, 1 session_id, 2 expiry_seconds),
      // or -1 for a key not listed.
      when (reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          tokenValue = reader.nextString()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          sessionIdValue = reader.nextString()
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          expirySecondsValue = reader.nextDouble()
          expirySecondsIsSet = true
        }
        -1 -> {
          // An unknown key has both its name and its value consumed, so the loop can move on to
          // the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    var missingPropsString: StringBuilder? = null
    if (tokenValue == null) {
      missingPropsString = KotshiUtils.appendNullableError(missingPropsString, "token")
    }
    if (sessionIdValue == null) {
      missingPropsString = KotshiUtils.appendNullableError(missingPropsString, "sessionId")
    }
    if (!expirySecondsIsSet) {
      missingPropsString = KotshiUtils.appendNullableError(missingPropsString, "expirySeconds")
    }
    // A body containing only token therefore fails with a single exception that names both
    // sessionId and expirySeconds.
    missingPropsString?.let { throw NullPointerException(it.toString()) }

    return CheckoutToken(
      token = tokenValue as String,
      sessionId = sessionIdValue as String,
      expirySeconds = expirySecondsValue)
  }

  companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "session_id", "expiry_seconds")
  }
}
