/*
 * Maps a Challenge to a JSON object holding a numeric country_code, phone_number, client_ip and a
 * free-form metadata object, and back. Scalars go through the reader and writer directly, while
 * metadata is delegated to a Map<String, Any> adapter taken from the given Moshi. Reading gathers
 * values in any order and skips unknown keys. It throws if any of the three scalars is absent or
 * null.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiChallengeJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Challenge>("KotshiJsonAdapter(Challenge)") {
    /**
     * Built from a parameterized type so Moshi supplies its generic map handling. Values typed Any
     * come back as strings, booleans, lists, maps or, for any JSON number, Double.
     */
    private val stringAnyMapAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    override fun toJson(writer: JsonWriter, value_: Challenge?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("country_code")
        writer.value(value_.countryCode)
        writer.name("phone_number")
        writer.value(value_.phoneNumber)
        writer.name("client_ip")
        writer.value(value_.clientIp)
        writer.name("metadata")
        stringAnyMapAdapter.toJson(writer, value_.metadata)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Challenge? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var countryCode: Int? = null
        var phoneNumber: String? = null
        var clientIp: String? = null
        var metadata: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // nextInt throws if the number has a fraction or does not fit an Int, so
                        // 44 is accepted but 44.5 aborts the parse.
                        countryCode = reader.nextInt()
                    }
                }

                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        phoneNumber = reader.nextString()
                    }
                }

                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        clientIp = reader.nextString()
                    }
                }

                // The whole nested object, however deep, is consumed here. Metadata is optional
                // and stays null when the key is missing.
                3 -> metadata = stringAnyMapAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Collect every missing required property before failing.
        var errorBuilder: StringBuilder? = null
        // All three required fields are checked before throwing, so a body holding only metadata
        // reports countryCode, phoneNumber and clientIp in one message.
        if (countryCode == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "countryCode")
        }
        if (phoneNumber == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "phoneNumber")
        }
        if (clientIp == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "clientIp")
        }
        if (errorBuilder != null) {
            throw NullPointerException(errorBuilder.toString())
        }
        return Challenge(
            countryCode = countryCode!!,
            phoneNumber = phoneNumber!!,
            clientIp = clientIp!!,
            metadata = metadata,
        )
    }

    private companion object {
        val OPTIONS: JsonReader.Options = JsonReader.Options.of(
            "country_code",
            "phone_number",
            "client_ip",
            "metadata",
        )
    }
}
