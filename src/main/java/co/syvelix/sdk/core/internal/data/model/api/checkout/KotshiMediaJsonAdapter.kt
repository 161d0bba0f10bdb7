/*
 * Reads and writes the Media model, which holds a single qr_code string whose default comes from
 * the model's no-argument constructor. A one-bit mask records whether qr_code appeared during
 * parsing. If it did, its value replaces the default, even an explicit null; otherwise the default
 * is kept, and unknown keys are skipped.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter

class KotshiMediaJsonAdapter : NamedJsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.Media>("KotshiJsonAdapter(Media)") {
  override fun toJson(writer: JsonWriter, value: Media?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("qr_code")
    writer.value(value.qrCode)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Media? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var _unset: Int = 0x00000001
    var _qrCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(OPTIONS)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _qrCode = reader.nextString()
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
    val _result = co.syvelix.sdk.core.internal.data.model.api.checkout.Media()
    // With {} the bit stays 1 and qrCode keeps the default; with {"qr_code": null} the bit is
    // cleared and qrCode becomes null.
    return _result.copy(
      qrCode = if (_unset and 0x00000001 == 0) _qrCode else _result.qrCode,
    )
  }

  private companion object {
    val OPTIONS: JsonReader.Options = JsonReader.Options.of("qr_code")
  }
}
