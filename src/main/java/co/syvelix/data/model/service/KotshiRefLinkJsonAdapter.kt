/*
 * Converts RefLink to and from a JSON object with the optional string fields href, rel and method,
 * for Moshi.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class KotshiRefLinkJsonAdapter : NamedJsonAdapter<RefLink>("KotshiJsonAdapter(RefLink)") {
  override fun toJson(writer: JsonWriter, value: RefLink?) {
    if(value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("href")
    writer.value(value.href)
    writer.name("rel")
    writer.value(value.rel)
    writer.name("method")
    writer.value(value.method)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RefLink? {
    if(reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // All three start null; a missing key, an explicit null and an unknown key all leave them
    // untouched, and a repeated key keeps its last value.
    var href: String? = null
    var rel: String? = null
    var method: String? = null

    reader.beginObject()

    loop@while (reader.hasNext()) {
      // Branch numbers follow the order of names in options: 0 is href, 1 is rel and 2 is method.
      when (reader.selectName(options)) {
        0 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            href = reader.nextString()
          }
        }

        1 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            rel = reader.nextString()
          }
        }

        2 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            method = reader.nextString()
          }
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume an unmatched name, so both the name and its value are
          // skipped here.
          reader.skipValue()
        }
      }
    }

    reader.endObject()
    return RefLink(
      href,
      rel,
      method
    )
  }

  private companion object {
    val options: JsonReader.Options = JsonReader.Options.of("href", "rel", "method")
  }
}
