/*
 * Converts CategoryIcon values to and from JSON objects with the keys id, name and url, all read
 * and written as strings. toJson writes the three keys in a fixed order. fromJson gathers them
 * into locals in any order, skips unknown keys, and only then checks that name and url were found.
 * The id may be absent, but a missing name or url ends in a NullPointerException that names each
 * of them.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiCategoryIconJsonAdapter : NamedJsonAdapter<CategoryIcon>("KotshiJsonAdapter(CategoryIcon)") {
  private companion object {
    /**
     * Each index in this list is the branch number in fromJson's when, so reordering or inserting
     * a name here must be matched there.
     */
    @JvmStatic private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "url")
  }

  override fun toJson(writer: JsonWriter, value_: CategoryIcon?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("id")
      writer.value(value_.id)

      writer.name("name")
      writer.value(value_.name)

      writer.name("url")
      writer.value(value_.url)

      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): CategoryIcon? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<CategoryIcon>()
    var builderId: String? = null
    var builderName: String? = null
    var builderUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is consumed but leaves the variable null, so id: null reads the same as no
          // id at all; with duplicate keys the last non-null value wins.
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
            builderName = reader.nextString()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderUrl = reader.nextString()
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
    if (builderName == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "name")
    }
    if (builderUrl == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "url")
    }
    if (missingProperty != null) {
      throw NullPointerException(missingProperty.toString())
    } else return CategoryIcon(
      id = builderId,
      name = builderName ?: throw NullPointerException(),
      url = builderUrl ?: throw NullPointerException()
    )
  }
}
