/*
 * Reads and writes DealsMessagingModel JSON with Moshi. fromJson walks the object once, matching
 * keys by their position in the options table and skipping unknown keys and explicit nulls. It
 * then throws NullPointerException naming every missing field before it builds the model. toJson
 * writes both fields under the same keys it reads.
 */
package co.syvelix.data.model.pojo.deals

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiDealsMessagingModelJsonAdapter : NamedJsonAdapter<DealsMessagingModel>("KotshiJsonAdapter(DealsMessagingModel)") {
  private companion object {
    @JvmStatic
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of("deals_multiple_default_short_title", "deals_multiple_default_title")
  }

  override fun fromJson(reader: com.squareup.moshi.JsonReader): DealsMessagingModel? {
    // A JSON null yields a null model instead of an exception.
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<DealsMessagingModel>()
    }
    var _shortTitle: kotlin.String? = null
    var _title: kotlin.String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is skipped, so the field stays unset and later counts as missing.
          if(reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            continue
          }

          _shortTitle = reader.nextString()
        }

        1 -> {
          if(reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            continue
          }

          _title = reader.nextString()
        }

        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Collects every missing field so one exception can name both; for example, an empty object
    // reports shortTitle and title together.
    var _errors: java.lang.StringBuilder? = null
    if (_shortTitle == null) {
      _errors = KotshiUtils.appendNullableError(_errors, "shortTitle")
    }
    if (_title == null) {
      _errors = KotshiUtils.appendNullableError(_errors, "title")
    }
    if (_errors != null) {
      throw NullPointerException(_errors.toString())
    }
    return DealsMessagingModel(
        shortTitle = _shortTitle ?: throw NullPointerException(),
        title = _title ?: throw NullPointerException())
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: DealsMessagingModel?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("deals_multiple_default_short_title")
    writer.value(value_.shortTitle)
    writer.name("deals_multiple_default_title")
    writer.value(value_.title)
    writer.endObject()
  }
}
