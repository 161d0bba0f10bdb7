/*
 * Converts AuthSDKResponse to and from a JSON object with snake_case keys, using Moshi's streaming
 * reader and writer. fromJson matches each key against the companion's options table by index,
 * treats an explicit null like an absent key, and skips unknown keys. After the object closes, it
 * reports every missing required field in one NullPointerException before building the response.
 */
package co.syvelix.data.model.service.sdk

import com.squareup.moshi.JsonReader
import se.ansman.kotshi.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

class KotshiAuthSDKResponseJsonAdapter : NamedJsonAdapter<AuthSDKResponse>("KotshiJsonAdapter(AuthSDKResponse)") {

    @Throws(java.io.IOException::class)
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: AuthSDKResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("access_token")
        writer.value(value.accessToken)
        writer.name("refresh_token")
        writer.value(value.refreshToken)
        writer.name("expires_in")
        // The cast picks JsonWriter's Number overload of value.
        writer.value(value.expiresIn as Number)
        writer.name("token_type")
        writer.value(value.tokenType)
        writer.endObject()
    }

    @Throws(java.io.IOException::class)
    override fun fromJson(reader: com.squareup.moshi.JsonReader): AuthSDKResponse? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<AuthSDKResponse>()
        }
        var _accessToken: String? = null
        var _refreshToken: String? = null
        // 0 is only a placeholder, so the flag on the next line is what tells a missing expires_in
        // apart from a real 0.
        var _expiresIn = 0
        var _expiresIn_set = false
        var _tokenType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options (0 to 3 in declared order), or -1
            // for no match, so these branches must stay in the same order as options.
            when (reader.selectName(options)) {
                0 -> {
                    // A null is consumed but leaves the field unset, so {"access_token": null} is
                    // later reported as missing.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        _accessToken = reader.nextString()
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        _refreshToken = reader.nextString()
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // nextInt throws on a fractional value such as 3.5 or on a number outside
                        // Int range.
                        _expiresIn = reader.nextInt()
                        _expiresIn_set = true
                    }
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        _tokenType = reader.nextString()
                    }
                }
                -1 -> {
                    // Both the name and its value must be consumed so the next hasNext sees the
                    // following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Collect every missing required property before failing
        var missingProperties: StringBuilder? = null
        if (_accessToken == null) {
            missingProperties = missingProperties.appendNullableError("accessToken")
        }
        if (_refreshToken == null) {
            missingProperties = missingProperties.appendNullableError("refreshToken")
        }
        if (!_expiresIn_set) {
            missingProperties = missingProperties.appendNullableError("expiresIn")
        }
        if (_tokenType == null) {
            missingProperties = missingProperties.appendNullableError("tokenType")
        }

        // For example, a body lacking both expires_in and token_type yields one exception that
        // names expiresIn and tokenType.
        if (missingProperties != null) {
            throw NullPointerException(missingProperties.toString())
        }
        // The non-null assertions cannot fail here because any null field already threw above.
        return AuthSDKResponse(
            _accessToken!!,
            _refreshToken!!,
            _expiresIn,
            _tokenType!!
        )
    }

    companion object {
        /**
         * Options pre-encodes the names so selectName can match keys by index.
         */
        private val options: JsonReader.Options = JsonReader.Options.of(
            "access_token",
            "refresh_token",
            "expires_in",
            "token_type"
        )
    }
}
