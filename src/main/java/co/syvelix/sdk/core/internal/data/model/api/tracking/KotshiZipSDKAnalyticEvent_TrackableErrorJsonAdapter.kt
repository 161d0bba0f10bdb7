/*
 * Converts ZipSDKAnalyticEvent.TrackableError to and from a JSON object with the string properties
 * type, description and detail. Reading fills three locals by key position and treats a JSON null
 * like a missing key. Input whose type is absent or null is rejected with a NullPointerException,
 * while description and detail may stay null.
 */
package co.syvelix.sdk.core.internal.data.model.api.tracking

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiZipSDKAnalyticEvent_TrackableErrorJsonAdapter : NamedJsonAdapter<ZipSDKAnalyticEvent.TrackableError>("KotshiJsonAdapter(ZipSDKAnalyticEvent.TrackableError)") {
    override fun toJson(writer: JsonWriter, value: ZipSDKAnalyticEvent.TrackableError?) {
        // A null error is written as JSON null, matching fromJson returning null for a null token.
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.run {
            beginObject()
            name("type")
            value(value.type)
            name("description")
            value(value.description)
            name("detail")
            value(value.detail)
            endObject()
        }
    }

    override fun fromJson(reader: JsonReader): ZipSDKAnalyticEvent.TrackableError? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var _v1: String? = null
        var _v2: String? = null
        var _v3: String? = null

        reader.run {
            beginObject()
            while (hasNext()) {
                // Unrecognized keys reach the -1 branch and are skipped along with their values. A
                // repeated key keeps its last non-null string.
                when (selectName(NAMES_OPTIONS)) {
                    0 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v1 = nextString()
                        }
                    }
                    1 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v2 = nextString()
                        }
                    }
                    2 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v3 = nextString()
                        }
                    }
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
        }

        var _errorMessage: java.lang.StringBuilder? = null
        if (_v1 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "type")
        }
        if (_errorMessage != null) throw NullPointerException(_errorMessage.toString())
        // Arguments go by position: type, then description, then detail. For example, {"type":"x"}
        // yields an error whose description and detail are null.
        return ZipSDKAnalyticEvent.TrackableError(_v1!!, _v2, _v3)
    }

    companion object {
        /**
         * The index order here drives the when branches in fromJson.
         */
        private val NAMES_OPTIONS = JsonReader.Options.of(
            "type",
            "description",
            "detail"
        )
    }
}
