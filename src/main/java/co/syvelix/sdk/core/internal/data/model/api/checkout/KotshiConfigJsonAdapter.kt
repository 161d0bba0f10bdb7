/*
 * Reads and writes the Config model, whose two properties take their defaults from the model's
 * no-argument constructor. While parsing, a bitmask records which keys appeared in the JSON. A key
 * that appeared replaces the default, even when its value is null; an absent key keeps the
 * default.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter

class KotshiConfigJsonAdapter : NamedJsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.Config>("KotshiJsonAdapter(Config)") {
  override fun toJson(writer: JsonWriter, value: Config?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("redirect_uri")
    writer.value(value.redirectUri)
    writer.name("capture")
    writer.value(value.capture)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Config? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Bit 0x2 tracks redirect_uri and 0x1 tracks capture; a set bit means the key has not been
    // seen yet.
    var _unset: Int = 0x00000003
    var _redirectUri: String? = null
    var _capture: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(OPTIONS)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _redirectUri = reader.nextString()
          }
          // Cleared outside the null check, so an explicit "redirect_uri": null replaces the
          // default with null.
          _unset = _unset and 0x00000002.inv()
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _capture = reader.nextBoolean()
          }
          _unset = _unset and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val _result = co.syvelix.sdk.core.internal.data.model.api.checkout.Config()
    // For example, input {"capture": true} leaves _unset at 0x2, so redirectUri keeps its default
    // and capture becomes true.
    return _result.copy(
      redirectUri = if (_unset and 0x00000002 == 0) _redirectUri else _result.redirectUri,
      capture = if (_unset and 0x00000001 == 0) _capture else _result.capture,
    )
  }

  private companion object {
    val OPTIONS: JsonReader.Options = JsonReader.Options.of("redirect_uri", "capture")
  }
}
