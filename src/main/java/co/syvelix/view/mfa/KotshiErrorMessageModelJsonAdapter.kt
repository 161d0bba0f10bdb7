/*
 * Moshi adapter that maps ErrorMessageModel to and from a JSON object with one "message" key.
 * Writing emits that object, or a JSON null when the value is null. Reading matches names against
 * a precompiled options table, keeps the last non-null message string and skips every other field.
 */
package co.syvelix.view.mfa

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiErrorMessageModelJsonAdapter : NamedJsonAdapter<ErrorMessageModel>("KotshiJsonAdapter(ErrorMessageModel)") {
    override fun toJson(writer: JsonWriter, value: ErrorMessageModel?) {
        if (value == null) { writer.nullValue(); return }

        writer.beginObject()
        writer.name("message")
        writer.value(value.message)
        writer.endObject()
    }


    override fun fromJson(reader: JsonReader): ErrorMessageModel? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()

        var arg_message: String? = null



        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "message" and -1 for any other name. A repeated "message"
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is skipped, so it counts as a missing message.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        arg_message = reader.nextString()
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

        var error: StringBuilder? = null
        // Both {} and {"message":null} leave arg_message null and throw here.
        error = if (arg_message == null) KotshiUtils.appendNullableError(error, "message") else error
        if (error != null) throw NullPointerException(error.toString())

        return ErrorMessageModel(
            message = arg_message!!
        )
    }

    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of("message")
    }
}
