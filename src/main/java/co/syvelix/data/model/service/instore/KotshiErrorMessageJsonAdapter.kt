/*
 * Converts ErrorMessage to and from JSON for Moshi under the single key message. A null value is
 * written as JSON null. When reading, unknown keys are skipped, and a missing or null message
 * makes fromJson throw a NullPointerException naming it.
 */
package co.syvelix.data.model.service.instore

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused")
class KotshiErrorMessageJsonAdapter : NamedJsonAdapter<ErrorMessage>("KotshiJsonAdapter(ErrorMessage)") {
  override fun toJson(writer: JsonWriter, value: ErrorMessage?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("message").value(value.message)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ErrorMessage? {
    // A top-level JSON null yields a null ErrorMessage instead of an exception.
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var messageValue: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is message; -1 means a key outside options.
      when (reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          messageValue = reader.nextString()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    var missingPropsString: StringBuilder? = null
    if (messageValue == null) {
      missingPropsString = KotshiUtils.appendNullableError(missingPropsString, "message")
    }
    // The cast below is sound only because this line throws whenever message was not read.
    missingPropsString?.let { throw NullPointerException(it.toString()) }

    return ErrorMessage(
      message = messageValue as String)
  }

  companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("message")
  }
}
