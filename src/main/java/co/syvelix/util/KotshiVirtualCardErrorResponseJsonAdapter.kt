/*
 * Converts VirtualCardErrorResponse to and from JSON with Moshi, writing the three fields title,
 * status and detail in a fixed order. Reading is stricter than writing: each of the three names
 * must be present with a non-null value, or the read fails with a NullPointerException. Names it
 * doesn't know are skipped, and a top-level JSON null reads as null.
 */
package co.syvelix.util

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiVirtualCardErrorResponseJsonAdapter : NamedJsonAdapter<VirtualCardErrorResponse>(
        "KotshiJsonAdapter(VirtualCardErrorResponse)") {
    override fun toJson(writer: JsonWriter, value: VirtualCardErrorResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("title")
        writer.value(value.title)
        writer.name("status")
        writer.value(value.status)
        writer.name("detail")
        writer.value(value.detail)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): VirtualCardErrorResponse? {
        // A JSON null for the whole object is consumed and gives a null result instead of a parse
        // error.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()

        var title_value: String? = null
        var title_isSet = false
        var status_value: Int = 0
        var status_isSet = false
        var detail_value: String? = null
        var detail_isSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null field value is skipped and `continue` jumps past the isSet flag, so
                    // the field counts as missing rather than empty.
                    title_value = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        continue
                    }
                    title_isSet = true
                }
                1 -> {
                    status_value = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextInt()
                    } else {
                        reader.skipValue()
                        continue
                    }
                    status_isSet = true
                }
                2 -> {
                    detail_value = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        continue
                    }
                    detail_isSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each unset field's name is added to one message, so every missing field is reported in a
        // single throw. For example, {"title":"x","status":null,"detail":"y"} fails with only
        // status listed.
        var exception: java.lang.StringBuilder? = null
        if (!title_isSet)
            exception = KotshiUtils.appendNullableError(exception, "title")
        if (!status_isSet)
            exception = KotshiUtils.appendNullableError(exception, "status")
        if (!detail_isSet)
            exception = KotshiUtils.appendNullableError(exception, "detail")
        if (exception == null)
            // These casts can't fail here, because reaching this line means every isSet flag was
            // true and so each value was read as a non-null string.
            return VirtualCardErrorResponse(title_value as String,
                    status = status_value,
                    detail_value as String)
        else
            throw NullPointerException(exception.toString())
    }

    companion object {
        /**
         * The order of these names fixes the indices 0, 1 and 2 that selectName returns in
         * fromJson.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("title",
                "status",
                "detail")
    }
}
