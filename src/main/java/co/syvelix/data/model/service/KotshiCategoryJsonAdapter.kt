/*
 * Converts Category values to and from JSON objects with the string keys id and seoName. toJson
 * always writes both keys. fromJson reads keys in any order and skips unknown keys and JSON nulls,
 * then requires both values before it builds the Category.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiCategoryJsonAdapter : NamedJsonAdapter<Category>("KotshiJsonAdapter(Category)") {
  private companion object {
    @JvmStatic private val options: JsonReader.Options = JsonReader.Options.of("id", "seoName")
  }

  override fun toJson(writer: JsonWriter, value_: Category?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("id")
      writer.value(value_.id)

      writer.name("seoName")
      writer.value(value_.seoName)

      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): Category? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Category>()
    var builderId: String? = null
    var builderSeoName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderId = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderSeoName = reader.nextString()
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
    var missingProperty: StringBuilder? = null
    // Each missing key is added to one message, so an input of {} fails with a single
    // NullPointerException naming both id and seoName rather than stopping at the first.
    if (builderId == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "id")
    }
    if (builderSeoName == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "seoName")
    }
    // Once this check passes, the elvis throws below cannot fire; they only turn the nullable
    // locals into the non-null constructor arguments.
    if (missingProperty != null) {
      throw NullPointerException(missingProperty.toString())
    } else return Category(
      id = builderId ?: throw NullPointerException(),
      seoName = builderSeoName ?: throw NullPointerException()
    )
  }
}
