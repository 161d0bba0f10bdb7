/*
 * Converts VirtualCardUserAccessTokenResponse to and from a JSON object holding a single token
 * string. Reading skips unknown keys and makes no required-field check, so a missing or null token
 * gives a result whose token is null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiVirtualCardUserAccessTokenResponseJsonAdapter : NamedJsonAdapter<VirtualCardUserAccessTokenResponse>("KotshiJsonAdapter(VirtualCardUserAccessTokenResponse)") {
    override fun toJson(writer: JsonWriter, value: VirtualCardUserAccessTokenResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("token")
        writer.value(value.token)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): VirtualCardUserAccessTokenResponse? {
        // A top-level JSON null is consumed and returned as null.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<VirtualCardUserAccessTokenResponse?>()
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Only "token" matches, at index 0, and every other name falls through to the -1
            // branch.
            when (reader.selectName(options)) {
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    token = reader.nextString()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unrecognised name and its whole value are both skipped so the loop can
                    // continue.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A token that was missing or skipped as null reaches the constructor as null.
        return VirtualCardUserAccessTokenResponse(
                token = token
        )
    }

    private companion object {
        private val options: JsonReader.Options = JsonReader.Options.of("token")
    }
}
