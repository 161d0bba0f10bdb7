/*
 * Converts CheckoutRequest to and from JSON. Nested types, the OrderType enum and the metadata map
 * are delegated to adapters taken from the Moshi instance. fromJson requires only order. It builds
 * the request from order and merchantId, then overlays each other field that was present through a
 * single copy. Most optional fields use a presence mask, so an explicit null overrides the
 * default. media has no mask, so a null media value keeps the default.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.OrderType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiCheckoutRequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<CheckoutRequest>("KotshiJsonAdapter(CheckoutRequest)") {
    /**
     * Delegate adapters are looked up once at construction and reused on every call. Each lookup
     * goes through the Moshi instance passed in, so that instance must be able to build adapters
     * for these types.
     */
    private val orderTypeAdapter: JsonAdapter<OrderType> = moshi.adapter(OrderType::class.javaObjectType)
    private val checkoutRequestMediaAdapter: JsonAdapter<CheckoutRequest.Media> = moshi.adapter(CheckoutRequest.Media::class.javaObjectType)
    /**
     * The parameterized type is Map<String, Any>. Moshi's own handling of Any decides how the
     * metadata values are read and written.
     */
    private val stringAnyMapAdapter: JsonAdapter<Map<String, Any?>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.javaObjectType, Any::class.javaObjectType))
    private val personAdapter: JsonAdapter<Person> = moshi.adapter(Person::class.javaObjectType)
    private val orderAdapter: JsonAdapter<Order> = moshi.adapter(Order::class.javaObjectType)
    private val configAdapter: JsonAdapter<Config> = moshi.adapter(Config::class.javaObjectType)

    /**
     * All eight keys are written in a fixed order. Nested values go through their delegate
     * adapters, while merchant_id and reference are written directly as strings.
     */
    override fun toJson(writer: JsonWriter, value: CheckoutRequest?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject()
        writer.name("type")
        orderTypeAdapter.toJson(writer, value.type)
        writer.name("media")
        checkoutRequestMediaAdapter.toJson(writer, value.media)
        writer.name("merchant_id")
        writer.value(value.merchantId)
        writer.name("person")
        personAdapter.toJson(writer, value.person)
        writer.name("order")
        orderAdapter.toJson(writer, value.order)
        writer.name("config")
        configAdapter.toJson(writer, value.config)
        writer.name("reference")
        writer.value(value.reference)
        writer.name("metadata")
        stringAnyMapAdapter.toJson(writer, value.metadata)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CheckoutRequest? {
        if (reader.peek() == JsonReader.Token.NULL) { return reader.nextNull() }
        var _typeJson: OrderType? = null
        var _mediaJson: CheckoutRequest.Media? = null
        var _merchantIdJson: String? = null
        var _personJson: Person? = null
        var _orderJson: Order? = null
        var _configJson: Config? = null
        var _referenceJson: String? = null
        var _metadataJson: Map<String, Any?>? = null
        var _mask_type: Boolean = false
        var _mask_person: Boolean = false
        var _mask_config: Boolean = false
        var _mask_reference: Boolean = false
        var _mask_metadata: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // The delegate is called even when the value is JSON null and consumes it itself,
                // and the mask is set either way.
                0 -> { _typeJson = orderTypeAdapter.fromJson(reader); _mask_type = true }
                // No mask here. A null result falls back to the default through ?: in the copy, so
                // {"media": null} leaves media at its default.
                1 -> { _mediaJson = checkoutRequestMediaAdapter.fromJson(reader) }
                // merchantId has no mask. A JSON null is skipped, and the local, null or not, goes
                // straight into the constructor.
                2 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _merchantIdJson = reader.nextString() } }
                3 -> { _personJson = personAdapter.fromJson(reader); _mask_person = true }
                // order is the only required field. A null returned by the delegate fails the
                // check below.
                4 -> { _orderJson = orderAdapter.fromJson(reader) }
                5 -> { _configJson = configAdapter.fromJson(reader); _mask_config = true }
                6 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _referenceJson = reader.nextString() }; _mask_reference = true }
                7 -> { _metadataJson = stringAnyMapAdapter.fromJson(reader); _mask_metadata = true }
            }
        }
        reader.endObject()
        val exception = run { var builder: StringBuilder? = null
            // Only order is validated. A missing or null order produces a NullPointerException
            // that names it.
            if (_orderJson == null) { builder = KotshiUtils.appendNullableError(builder, "order") }
            builder }?.let { throw NullPointerException(it.toString()) }
        @Suppress("UNCHECKED_CAST")
        var _result = CheckoutRequest(order = _orderJson as Order, merchantId = _merchantIdJson)
        // Copy only if some optional field was present. For example, {"order": {...}, "reference":
        // null} sets _mask_reference, so reference becomes null and the other fields keep their
        // defaults.
        if (_mask_type || _mediaJson != null || _mask_person || _mask_config || _mask_reference || _mask_metadata) {
            _result = _result.copy(
                type = if (_mask_type) _typeJson else _result.type,
                media = _mediaJson ?: _result.media,
                person = if (_mask_person) _personJson else _result.person,
                config = if (_mask_config) _configJson else _result.config,
                reference = if (_mask_reference) _referenceJson else _result.reference,
                metadata = if (_mask_metadata) _metadataJson else _result.metadata
            )
        }
        return _result
    }
    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of("type","media","merchant_id","person","order","config","reference","metadata")
    }
}
