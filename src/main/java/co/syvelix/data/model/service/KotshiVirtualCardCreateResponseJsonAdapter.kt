/*
 * Converts VirtualCardCreateResponse to and from a JSON object with a single "card" key, handing
 * the nested value to a VirtualCard adapter taken from Moshi. Reading walks the object once and
 * skips unknown keys. Only after the closing brace is consumed does it reject a missing card with
 * a NullPointerException, so the reader is already past the whole object when the error is thrown.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiVirtualCardCreateResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<VirtualCardCreateResponse>("KotshiJsonAdapter(VirtualCardCreateResponse)") {
  /**
   * Resolved once per adapter instance and reused for every read and write.
   */
  private val virtualCardAdapter: JsonAdapter<VirtualCard> = moshi.adapter(VirtualCard::class.java)

  override fun toJson(jsonWriter: JsonWriter, `value`: VirtualCardCreateResponse?) {
    if (`value` == null) {
      jsonWriter.nullValue()
    } else {
      jsonWriter.beginObject()
      jsonWriter.name("card")
      virtualCardAdapter.toJson(jsonWriter, `value`.card)
      jsonWriter.endObject()
    }
  }

  override fun fromJson(jsonReader: JsonReader): VirtualCardCreateResponse? {
    // A JSON null is consumed and returned as a null response instead of failing.
    if (jsonReader.peek() == JsonReader.Token.NULL) {
      return jsonReader.nextNull<VirtualCardCreateResponse>()
    } else {
      var _card: VirtualCard? = null
      jsonReader.beginObject()
      while (jsonReader.hasNext()) {
        when (jsonReader.selectName(options)) {
          // If "card" appears more than once, the last value wins. A null from the nested adapter
          // leaves the field unset and triggers the error below.
          0 -> _card = virtualCardAdapter.fromJson(jsonReader)
          -1 -> {
            // Unknown name, skip it.
            jsonReader.skipName()
            jsonReader.skipValue()
          }
        }
      }
      jsonReader.endObject()
      var _stringBuilder: StringBuilder? = null
      if (_card == null) {
        _stringBuilder = KotshiUtils.appendNullableError(_stringBuilder, "card")
      }
      if (_stringBuilder != null) {
        throw NullPointerException(_stringBuilder.toString())
      }
      val _result = VirtualCardCreateResponse(
          card = _card!!
      )
      return _result
    }
  }

  /**
   * The position of "card" here, index 0, is the number the when in fromJson matches.
   */
  private companion object {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("card")
  }
}
