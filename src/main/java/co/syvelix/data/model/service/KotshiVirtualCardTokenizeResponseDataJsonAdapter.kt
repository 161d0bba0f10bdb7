/*
 * Converts VirtualCardTokenizeResponseData to and from JSON objects, writing displayName,
 * lastDigits and opaquePaymentCard as strings and delegating network, tokenServiceProvider and
 * userAddress to adapters that Moshi supplies when this adapter is built. Reading accepts keys in
 * any order and skips unknown ones. It performs no required-field check: any key that is missing
 * or null leaves its property null in the result.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiVirtualCardTokenizeResponseDataJsonAdapter(
        moshi: Moshi
) : NamedJsonAdapter<VirtualCardTokenizeResponseData>("KotshiJsonAdapter(VirtualCardTokenizeResponseData)") {
    /**
     * The three delegate adapters are resolved once at construction and shared by toJson and
     * fromJson.
     */
    private val virtualCardNetworkAdapter: JsonAdapter<VirtualCardNetwork> = moshi.adapter(VirtualCardNetwork::class.java)
    private val tokenServiceProviderAdapter: JsonAdapter<TokenServiceProvider> = moshi.adapter(TokenServiceProvider::class.java)
    private val virtualCardTokenizeUserAddressAdapter: JsonAdapter<VirtualCardTokenizeUserAddress> = moshi.adapter(VirtualCardTokenizeUserAddress::class.java)

    override fun toJson(writer: JsonWriter, value: VirtualCardTokenizeResponseData?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("displayName")
        writer.value(value.displayName)
        writer.name("lastDigits")
        writer.value(value.lastDigits)
        writer.name("network")
        virtualCardNetworkAdapter.toJson(writer, value.network)
        writer.name("opaquePaymentCard")
        writer.value(value.opaquePaymentCard)
        writer.name("tokenServiceProvider")
        tokenServiceProviderAdapter.toJson(writer, value.tokenServiceProvider)
        writer.name("userAddress")
        virtualCardTokenizeUserAddressAdapter.toJson(writer, value.userAddress)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): VirtualCardTokenizeResponseData? {
        // A top-level JSON null is consumed and returned as null.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<VirtualCardTokenizeResponseData?>()
        var displayName: String? = null
        var lastDigits: String? = null
        var network: VirtualCardNetwork? = null
        var opaquePaymentCard: String? = null
        var tokenServiceProvider: TokenServiceProvider? = null
        var userAddress: VirtualCardTokenizeUserAddress? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    displayName = reader.nextString()
                }
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    lastDigits = reader.nextString()
                }
                // The network value is handed to the delegate as is, so a JSON null reaches it
                // rather than being skipped here.
                2 -> network = virtualCardNetworkAdapter.fromJson(reader)
                3 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    opaquePaymentCard = reader.nextString()
                }
                4 -> tokenServiceProvider = tokenServiceProviderAdapter.fromJson(reader)
                5 -> userAddress = virtualCardTokenizeUserAddressAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value after an unrecognised name is skipped whole, objects and arrays
                    // included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With no validation, an empty object {} produces a result whose six properties are all
        // null.
        return VirtualCardTokenizeResponseData(
                displayName = displayName,
                lastDigits = lastDigits,
                network = network,
                opaquePaymentCard = opaquePaymentCard,
                tokenServiceProvider = tokenServiceProvider,
                userAddress = userAddress
        )
    }

    private companion object {
        /**
         * Matched names map to indices 0 through 5 in this order.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("displayName", "lastDigits", "network", "opaquePaymentCard", "tokenServiceProvider", "userAddress")
    }
}
