/*
 * Writes and reads a ZipSDKAnalyticEventsWrapper as a JSON object with one "list" key, and hands
 * the list contents to a Moshi adapter for List<ZipSDKAnalyticEvent>. fromJson matches keys
 * against OPTIONS, skips unknown keys, and throws NullPointerException when "list" is missing or
 * null. A JSON null reads as null, and a null value writes JSON null.
 */
package co.syvelix.sdk.core.internal.helper.ext

import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiZipSDKAnalyticEventsWrapperJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<ZipSDKAnalyticEventsWrapper>("KotshiJsonAdapter(ZipSDKAnalyticEventsWrapper)") {
  /**
   * This adapter is built once from the given Moshi and is reused on every call.
   */
  private val zipSDKAnalyticEventListAdapter: JsonAdapter<List<ZipSDKAnalyticEvent>> =
      moshi.adapter(Types.newParameterizedType( List::class.java,
      ZipSDKAnalyticEvent::class.java))

  override fun toJson(writer: JsonWriter, value: ZipSDKAnalyticEventsWrapper?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("list")
    zipSDKAnalyticEventListAdapter.toJson(writer, value.list)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ZipSDKAnalyticEventsWrapper? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ZipSDKAnalyticEventsWrapper>()
    }

    var list: List<ZipSDKAnalyticEvent>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in OPTIONS, which is 0 for "list", or -1 for any other
      // key.
      when (reader.selectName(OPTIONS)) {
        0 -> list = zipSDKAnalyticEventListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must also be consumed before the next key can be read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: ZipSDKAnalyticEventsWrapper? = null
    var error: NullPointerException? = null
    if (error == null) {
      var _errorBuilder: StringBuilder? = null

      @Suppress("UNCHECKED_CAST")
      if (list == null) {
        // For {} or {"list":null}, the thrown message names "list".
        _errorBuilder = KotshiUtils.appendNullableError(_errorBuilder, "list")
      }


      if (_errorBuilder != null) {
        error = NullPointerException(_errorBuilder.toString())
      } else {
        if (list == null) {
          throw NullPointerException()
        }

        result = ZipSDKAnalyticEventsWrapper(
            list = list
        )
      }
    }
    if (error != null) {
      throw error
    }
    return result
  }

  private companion object {
    private val OPTIONS: JsonReader.Options = JsonReader.Options.of(
        "list"
    )
  }
}
