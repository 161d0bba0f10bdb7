/*
 * Converts a QrCheckoutOrderResponse to and from a JSON object with nine keys. The media, person,
 * order, config and charge values are handed to adapters fetched from the Moshi instance when this
 * adapter is built. fromJson accepts the keys in any order through the shared options table and
 * ignores keys it does not know. It then throws a single NullPointerException naming every missing
 * required field (id, type, order) before it builds the model. toJson writes the same nine keys in
 * a fixed order.
 */
package co.syvelix.data.model.service.checkout.qr

import co.syvelix.data.model.service.Customer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * The five nested adapters are looked up once per instance and reused on every call, so
 * construction fails if Moshi cannot supply an adapter for any of these nested types.
 */
@Suppress("DEPRECATION", "unused", "FunctionName", "RedundantVisibilityModifier", "PrivatePropertyName", "LocalVariableName")
public class KotshiQrCheckoutOrderResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<QrCheckoutOrderResponse>("KotshiJsonAdapter(QrCheckoutOrderResponse)") {
    private val qrCheckoutOrderResponseMediaAdapter: JsonAdapter<QrCheckoutOrderResponse.Media> = moshi.adapter(QrCheckoutOrderResponse.Media::class.java)
    private val customerAdapter: JsonAdapter<Customer> = moshi.adapter(Customer::class.java)
    private val qrCheckoutOrderResponseQrOrderResponseAdapter: JsonAdapter<QrCheckoutOrderResponse.QrOrderResponse> = moshi.adapter(QrCheckoutOrderResponse.QrOrderResponse::class.java)
    private val qrCheckoutOrderResponseConfigAdapter: JsonAdapter<QrCheckoutOrderResponse.Config> = moshi.adapter(QrCheckoutOrderResponse.Config::class.java)
    private val qrCheckoutOrderResponseChargeAdapter: JsonAdapter<QrCheckoutOrderResponse.Charge> = moshi.adapter(QrCheckoutOrderResponse.Charge::class.java)

    /**
     * A null response is written as JSON null rather than an object; otherwise every key is
     * emitted, and each nested value is left to its own adapter, including when that value is
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: QrCheckoutOrderResponse?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(value_.id)
        writer.name("media")
        qrCheckoutOrderResponseMediaAdapter.toJson(writer, value_.media)
        writer.name("status")
        writer.value(value_.status)
        writer.name("reference")
        writer.value(value_.reference)
        writer.name("person")
        customerAdapter.toJson(writer, value_.person)
        writer.name("type")
        writer.value(value_.type)
        writer.name("order")
        qrCheckoutOrderResponseQrOrderResponseAdapter.toJson(writer, value_.order)
        writer.name("config")
        qrCheckoutOrderResponseConfigAdapter.toJson(writer, value_.config)
        writer.name("charge")
        qrCheckoutOrderResponseChargeAdapter.toJson(writer, value_.charge)
        writer.endObject()
    }

    /**
     * A JSON null is consumed and returned as null, so the required-field checks below run only
     * for real objects.
     */
    override fun fromJson(reader: JsonReader): QrCheckoutOrderResponse? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Everything starts as null, so a key that never appears stays null, and a key that
        // appears twice keeps the later value.
        var id: String? = null
        var media: QrCheckoutOrderResponse.Media? = null
        var status: String? = null
        var reference: String? = null
        var person: Customer? = null
        var type: String? = null
        var order: QrCheckoutOrderResponse.QrOrderResponse? = null
        var config: QrCheckoutOrderResponse.Config? = null
        var charge: QrCheckoutOrderResponse.Charge? = null


        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 for an unrecognised key, so
            // the branch numbers must stay in step with the order of that list.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is consumed with skipValue so the reader moves on; a number
                    // is read as its string form, and any other token type makes nextString throw.
                    id = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                1 -> {
                    media = qrCheckoutOrderResponseMediaAdapter.fromJson(reader)
                }
                2 -> {
                    status = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                3 -> {
                    reference = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                4 -> {
                    person = customerAdapter.fromJson(reader)
                }
                5 -> {
                    type = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                6 -> {
                    order = qrCheckoutOrderResponseQrOrderResponseAdapter.fromJson(reader)
                }
                7 -> {
                    config = qrCheckoutOrderResponseConfigAdapter.fromJson(reader)
                }
                8 -> {
                    charge = qrCheckoutOrderResponseChargeAdapter.fromJson(reader)
                }
                -1 -> {
                    // An unrecognised key needs both its name and its value skipped, or the next
                    // hasNext and selectName would land on the value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing fields are collected before anything is thrown, so input lacking both id and
        // order reports both names in one message; a required key sent as explicit null counts as
        // missing.
        var lbuilderResult: StringBuilder? = null
        if (id == null) {
            lbuilderResult = KotshiUtils.appendNullableError(lbuilderResult, "id")
        }
        if (type == null) {
            lbuilderResult = KotshiUtils.appendNullableError(lbuilderResult, "type")
        }
        if (order == null) {
            lbuilderResult = KotshiUtils.appendNullableError(lbuilderResult, "order")
        }
        if (lbuilderResult != null) {
            throw NullPointerException(lbuilderResult.toString())
        }
        // Each elvis throw only narrows a type to non-null, because the check above has already
        // thrown for any of these three being null.
        return QrCheckoutOrderResponse(
            id ?: throw NullPointerException(),
            media,
            status,
            reference,
            person,
            type ?: throw NullPointerException(),
            order ?: throw NullPointerException(),
            config,
            charge
        )
    }

    /**
     * The order of these names defines the indexes that fromJson matches on: "id" is 0 and
     * "charge" is 8.
     */
    private companion object {
        val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "media",
            "status",
            "reference",
            "person",
            "type",
            "order",
            "config",
            "charge",
        )
    }
}
