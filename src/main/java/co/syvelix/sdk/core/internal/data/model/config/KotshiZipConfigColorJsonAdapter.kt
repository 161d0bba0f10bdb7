/*
 * Converts ZipConfigColor to and from JSON with the keys name, hexValue and alpha, matched by
 * index in the options table. On read, a missing or null hexValue or alpha simply stays null. A
 * missing or null name makes fromJson throw NullPointerException, but only after the whole object
 * has been consumed.
 */
package co.syvelix.sdk.core.internal.data.model.config

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

private val options: JsonReader.Options = JsonReader.Options.of("name", "hexValue", "alpha")

class KotshiZipConfigColorJsonAdapter: NamedJsonAdapter<ZipConfigColor>("KotshiJsonAdapter(ZipConfigColor)")
    {
  override public fun toJson(writer: JsonWriter, value: ZipConfigColor?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("name")
    writer.value(value.name)
    writer.name("hexValue")
    writer.value(value.hexValue)
    writer.name("alpha")
    // The cast selects JsonWriter's value(Number) overload, which accepts null; the primitive
    // double overload cannot take a nullable alpha.
    writer.value(value.alpha as Number?)
    writer.endObject()
  }

  override public fun fromJson(reader: JsonReader): ZipConfigColor? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ZipConfigColor>()
    }
    var var_name: String? = null
    var var_hexValue: String? = null
    var var_alpha: Double? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          var_name = reader.nextString()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          var_hexValue = reader.nextString()
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          // Alpha is kept as read, with no range check, so values such as 1.5 or -2 pass through
          // unchanged.
          var_alpha = reader.nextDouble()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The message builder collects the missing required property, so {"hexValue":"#FFF"} throws
    // with a message built around "name".
    var var_errorMessage: StringBuilder? = null
    if(var_name == null) {
      var_errorMessage = KotshiUtils.appendNullableError(var_errorMessage, "name")
    }
    if(var_errorMessage != null) throw NullPointerException(var_errorMessage.toString())
    if (var_name == null) throw NullPointerException()
    val result = ZipConfigColor(name = var_name, hexValue = var_hexValue, alpha = var_alpha)
    return result
  }
}
