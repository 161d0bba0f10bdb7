/*
 * Converts VirtualCardTokenizeRequest to and from JSON objects with Moshi's streaming reader and
 * writer, handing the deviceType field to a separate Moshi adapter and writing every other field
 * as a plain string. Reading collects each field into a local variable, then checks that the five
 * required strings arrived before it builds the object. It builds the object in two steps: the
 * constructor receives only the required values, and copy then replaces deviceType and provider
 * only when the JSON gave them a non-null value.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiVirtualCardTokenizeRequestJsonAdapter(
        moshi: Moshi
) : NamedJsonAdapter<VirtualCardTokenizeRequest>("KotshiJsonAdapter(VirtualCardTokenizeRequest)") {
    /**
     * Looked up once when the adapter is constructed and used for deviceType in both directions,
     * so null handling for that field is left to the delegated adapter.
     */
    private val virtualCardDeviceTypesAdapter: JsonAdapter<VirtualCardDeviceTypes> = moshi.adapter(VirtualCardDeviceTypes::class.java)

    override fun toJson(writer: JsonWriter, value: VirtualCardTokenizeRequest?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("appVersion")
        writer.value(value.appVersion)
        writer.name("cardId")
        writer.value(value.cardId)
        writer.name("deviceId")
        writer.value(value.deviceId)
        writer.name("deviceType")
        virtualCardDeviceTypesAdapter.toJson(writer, value.deviceType)
        writer.name("provider")
        writer.value(value.provider)
        writer.name("requestId")
        writer.value(value.requestId)
        writer.name("walletAccountId")
        writer.value(value.walletAccountId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): VirtualCardTokenizeRequest? {
        // A JSON null in place of the object is consumed and returned as null instead of failing
        // at beginObject.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<VirtualCardTokenizeRequest?>()
        var appVersion: String? = null
        var cardId: String? = null
        var deviceId: String? = null
        var deviceType: VirtualCardDeviceTypes? = null
        var provider: String? = null
        var requestId: String? = null
        var walletAccountId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is skipped, leaving the variable null exactly as if the
                // key were absent, so a required field sent as null fails the checks below.
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    appVersion = reader.nextString()
                }
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    cardId = reader.nextString()
                }
                2 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    deviceId = reader.nextString()
                }
                // Null tokens are not filtered here; whatever the nested adapter returns, null
                // included, is later replaced by the default in the copy step.
                3 -> deviceType = virtualCardDeviceTypesAdapter.fromJson(reader)
                4 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    provider = reader.nextString()
                }
                5 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    requestId = reader.nextString()
                }
                6 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    walletAccountId = reader.nextString()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader on the next key; for
                    // example, an extra "foo": {...} entry is passed over whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Errors are gathered before throwing, so JSON lacking both cardId and requestId produces
        // one NullPointerException whose message names both fields.
        var errorBuilder: StringBuilder? = null
        if (appVersion == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "appVersion")
        }
        if (cardId == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "cardId")
        }
        if (deviceId == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "deviceId")
        }
        if (requestId == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "requestId")
        }
        if (walletAccountId == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "walletAccountId")
        }
        // Past this throw every required value is non-null, so the elvis throws below never fire
        // and only narrow the types.
        if (errorBuilder != null) throw NullPointerException(errorBuilder.toString())
        // deviceType and provider keep their default values unless present in the JSON
        val request = VirtualCardTokenizeRequest(
                appVersion = appVersion ?: throw NullPointerException(),
                cardId = cardId ?: throw NullPointerException(),
                deviceId = deviceId ?: throw NullPointerException(),
                requestId = requestId ?: throw NullPointerException(),
                walletAccountId = walletAccountId ?: throw NullPointerException()
        )
        // The first object carries the constructor defaults for deviceType and provider, and each
        // is replaced only when the JSON supplied a non-null value.
        return request.copy(
                deviceType = deviceType ?: request.deviceType,
                provider = provider ?: request.provider
        )
    }

    private companion object {
        /**
         * The positions of these names are the branch numbers used in fromJson, from appVersion at
         * 0 to walletAccountId at 6.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("appVersion", "cardId", "deviceId", "deviceType", "provider", "requestId", "walletAccountId")
    }
}
