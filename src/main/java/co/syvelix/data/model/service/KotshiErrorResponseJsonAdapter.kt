/*
 * Reads and writes ErrorResponse as a JSON object with a required string code, a required string
 * message, and an optional details list whose items may be of any JSON type. The two strings are
 * handled directly. details is passed to a list adapter taken from the supplied Moshi instance
 * when this adapter is built. Parsing skips unknown keys and fails with one NullPointerException
 * naming code, message or both if either is missing or null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiErrorResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ErrorResponse>("KotshiJsonAdapter(ErrorResponse)") {
    private companion object {
        private val options: Options by lazy {
            Options.of("code", "message", "details")
        }
    }

    /**
     * This adapter is looked up once per adapter instance. The element type is Any, so items come
     * back as whatever the Moshi instance produces for Any.
     */
    private val anyListAdapter: JsonAdapter<List<Any>> = moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, Any::class.javaObjectType))

    override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("code")
        writer.value(value_.code)
        writer.name("message")
        writer.value(value_.message)
        writer.name("details")
        anyListAdapter.toJson(writer, value_.details)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ErrorResponse? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var code: String? = null
        var details: List<Any>? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        code = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                1 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        message = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                2 -> {
                    // details is optional. The list adapter receives the value as is, including a
                    // JSON null, and whatever it returns goes straight to the constructor with no
                    // check.
                    details = anyListAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only code and message are checked. For example, {"details": []} fails with a message
        // naming both.
        var error_: StringBuilder? = null
        if (code == null) {
            error_ = KotshiUtils.appendNullableError(error_, "code")
        }
        if (message == null) {
            error_ = KotshiUtils.appendNullableError(error_, "message")
        }
        error_?.let { error__ ->
            throw NullPointerException(error__.toString())
        }
        if (code == null) {
            throw NullPointerException()
        }
        if (message == null) {
            throw NullPointerException()
        }
        return ErrorResponse(code = code, message = message, details = details)
    }
}
