/*
 * Reads and writes ApiChallenge as a JSON object with the keys "type" and "id". Reading walks the
 * object once and matches each key against a fixed options table. The type value is handed to
 * Moshi's enum adapter, and unknown keys are skipped. After the object closes, all missing fields
 * are reported together in one exception. Writing always emits both keys in the same order.
 */
package co.syvelix.sdk.core.internal.data.model.api.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiApiChallengeJsonAdapter(moshi: Moshi) :
        NamedJsonAdapter<ApiChallenge>("KotshiJsonAdapter(ApiChallenge)") {
    private val apiChallengeTypeAdapter: JsonAdapter<ApiChallengeType> = moshi.adapter(
            ApiChallengeType::class.java
    )

    override fun fromJson(reader: JsonReader): ApiChallenge? {
        // A JSON null gives a null ApiChallenge instead of an error.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<ApiChallenge>()
        var type: ApiChallengeType? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the order in options: 0 is "type", 1 is "id", and -1 is any other
            // key.
            when (reader.selectName(options)) {
                0 -> type = apiChallengeTypeAdapter.fromJson(reader)
                // An explicit null id is skipped, so id stays null and is reported as missing
                // below.
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    id = reader.nextString()
                }
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Collect every missing required property into one error message
        var stringBuilder: StringBuilder? = null
        if (type == null) {
            stringBuilder = KotshiUtils.appendNullableError(stringBuilder, "type")
        }
        if (id == null) {
            stringBuilder = KotshiUtils.appendNullableError(stringBuilder, "id")
        }
        if (stringBuilder != null) {
            // For example, an object with neither key throws one exception that covers both type
            // and id.
            throw NullPointerException(stringBuilder.toString())
        }
        // Both values are non-null here, because a null in either one threw above.
        return ApiChallenge(type = type!!, id = id!!)
    }

    override fun toJson(writer: JsonWriter, value: ApiChallenge?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type")
        apiChallengeTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        writer.value(value.id)
        writer.endObject()
    }

    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of("type", "id")
    }
}
