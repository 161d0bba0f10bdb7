/*
 * Converts VirtualCardTokenizeResponse, the wrapper that pairs a requestId string with a nested
 * pushTokenizeRequestData object, to and from JSON. The nested object goes through the
 * VirtualCardTokenizeResponseData adapter that Moshi supplies when this adapter is built. Neither
 * field is required, so a missing key or a null value produces a null property.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiVirtualCardTokenizeResponseJsonAdapter(
        moshi: Moshi
) : NamedJsonAdapter<VirtualCardTokenizeResponse>("KotshiJsonAdapter(VirtualCardTokenizeResponse)") {
    /**
     * Moshi resolves this adapter once at construction, and it handles the nested object in both
     * directions.
     */
    private val virtualCardTokenizeResponseDataAdapter: JsonAdapter<VirtualCardTokenizeResponseData> = moshi.adapter(VirtualCardTokenizeResponseData::class.java)

    override fun toJson(writer: JsonWriter, value: VirtualCardTokenizeResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("pushTokenizeRequestData")
        virtualCardTokenizeResponseDataAdapter.toJson(writer, value.pushTokenizeRequestData)
        writer.name("requestId")
        writer.value(value.requestId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): VirtualCardTokenizeResponse? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<VirtualCardTokenizeResponse?>()
        var pushTokenizeRequestData: VirtualCardTokenizeResponseData? = null
        var requestId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The nested adapter receives the token directly, so it decides what a JSON null
                // here becomes.
                0 -> pushTokenizeRequestData = virtualCardTokenizeResponseDataAdapter.fromJson(reader)
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    requestId = reader.nextString()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No presence check is made, so an object containing only unknown keys yields both
        // properties as null.
        return VirtualCardTokenizeResponse(
                pushTokenizeRequestData = pushTokenizeRequestData,
                requestId = requestId
        )
    }

    private companion object {
        /**
         * Index 0 is pushTokenizeRequestData and index 1 is requestId, matching the branches in
         * fromJson.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("pushTokenizeRequestData", "requestId")
    }
}
