/*
 * Converts in-store checkout order requests to and from JSON objects with the camelCase keys
 * consumerId and sessionId, using Moshi's streaming reader and writer. fromJson requires both
 * properties to be present with non-null values and throws a NullPointerException naming every one
 * that is missing. Unknown keys are skipped.
 */
package co.syvelix.data.model.service.checkout.instore

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [InstoreCheckoutOrderRequest].
 */
class KotshiInstoreCheckoutOrderRequestJsonAdapter() : NamedJsonAdapter<InstoreCheckoutOrderRequest>("KotshiJsonAdapter(InstoreCheckoutOrderRequest)") {

    override fun toJson(writer: JsonWriter, value: InstoreCheckoutOrderRequest?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("consumerId")
        writer.value(value.consumerId)
        writer.name("sessionId")
        writer.value(value.sessionId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): InstoreCheckoutOrderRequest? {
        // A top-level JSON null is returned as a null request rather than treated as an error.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()

        var consumerId: Int = 0
        var consumerIdSet = false
        var sessionId: String? = null
        var sessionIdSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null consumerId is consumed but leaves consumerIdSet false, so
                    // {"consumerId": null, "sessionId": "s"} fails with consumerId named as
                    // missing.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        consumerId = reader.nextInt()
                        consumerIdSet = true
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        sessionId = reader.nextString()
                        sessionIdSet = true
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
        var resultError: StringBuilder? = null
        // Both checks run before throwing, so an empty object {} produces one exception that names
        // consumerId and sessionId together.
        if (!consumerIdSet) resultError = appendNullableError(resultError, "consumerId")
        if (!sessionIdSet) resultError = appendNullableError(resultError, "sessionId")
        if (resultError != null) {
            throw NullPointerException(resultError.toString())
        }
        @Suppress("UNCHECKED_CAST")
        return InstoreCheckoutOrderRequest(consumerId = consumerId, sessionId = sessionId as String)
    }
    private companion object {
        /**
         * Indices here must match the when branches: consumerId is 0 and sessionId is 1.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("consumerId", "sessionId")
    }
}
