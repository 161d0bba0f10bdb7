/*
 * Converts VirtualCardGetResponse to and from a JSON object whose one "cards" key holds an array,
 * delegating the list to a Moshi adapter for List<VirtualCard>. Reading skips unknown keys. After
 * the object closes, it throws a NullPointerException if "cards" never produced a list. An empty
 * array is accepted as an empty list; only an absent key or a null result fails.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiVirtualCardGetResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<VirtualCardGetResponse>("KotshiJsonAdapter(VirtualCardGetResponse)") {
  /**
   * Built with Types.newParameterizedType so Moshi resolves a list adapter whose elements each go
   * through the VirtualCard adapter.
   */
  private val virtualCardListAdapter: JsonAdapter<List<VirtualCard>> = moshi.adapter(Types.newParameterizedType(List::class.java, VirtualCard::class.java))

  override fun toJson(jsonWriter: JsonWriter, `value`: VirtualCardGetResponse?) {
    if (`value` == null) {
      jsonWriter.nullValue()
    } else {
      jsonWriter.beginObject()
      jsonWriter.name("cards")
      virtualCardListAdapter.toJson(jsonWriter, `value`.cards)
      jsonWriter.endObject()
    }
  }

  override fun fromJson(jsonReader: JsonReader): VirtualCardGetResponse? {
    if (jsonReader.peek() == JsonReader.Token.NULL) {
      // A JSON null gives a null response rather than an error.
      return jsonReader.nextNull<VirtualCardGetResponse>()
    } else {
      var _cards: List<VirtualCard>? = null
      jsonReader.beginObject()
      while (jsonReader.hasNext()) {
        when (jsonReader.selectName(options)) {
          // Repeated "cards" keys overwrite each other, so the last one wins.
          0 -> _cards = virtualCardListAdapter.fromJson(jsonReader)
          -1 -> {
            // Unknown name, skip it.
            jsonReader.skipName()
            jsonReader.skipValue()
          }
        }
      }
      jsonReader.endObject()
      var _stringBuilder: StringBuilder? = null
      // For example, {"other":1} skips the unknown key, leaves _cards null and fails here with the
      // message built by KotshiUtils.
      if (_cards == null) {
        _stringBuilder = KotshiUtils.appendNullableError(_stringBuilder, "cards")
      }
      if (_stringBuilder != null) {
        throw NullPointerException(_stringBuilder.toString())
      }
      val _result = VirtualCardGetResponse(
          cards = _cards!!
      )
      return _result
    }
  }

  private companion object {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("cards")
  }
}
