/*
 * Converts the Charge part of a QR checkout response to and from an object with the keys charge_id
 * and receipt_number. Both fields are optional strings. Absent keys and explicit nulls both become
 * null, unknown keys are skipped, and a repeated key keeps its last value. Writing always emits
 * both keys in the same order.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "FunctionName", "RedundantVisibilityModifier", "PrivatePropertyName", "LocalVariableName")
public class KotshiQrCheckoutOrderResponse_ChargeJsonAdapter : NamedJsonAdapter<QrCheckoutOrderResponse.Charge>("KotshiJsonAdapter(QrCheckoutOrderResponse.Charge)") {

    override fun toJson(writer: JsonWriter, value_: QrCheckoutOrderResponse.Charge?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("charge_id")
        writer.value(value_.chargeId)
        writer.name("receipt_number")
        writer.value(value_.receiptNumber)
        writer.endObject()
    }

    /**
     * A JSON null returns null without opening an object; otherwise the result always has both
     * fields, even if the object was empty.
     */
    override fun fromJson(reader: JsonReader): QrCheckoutOrderResponse.Charge? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var chargeId: String? = null
        var receiptNumber: String? = null


        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 and index 1 follow the order of options below, and -1 means the key is not
            // in that list.
            when (reader.selectName(options)) {
                0 -> {
                    chargeId = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                1 -> {
                    receiptNumber = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                -1 -> {
                    // The key and its value are both discarded so that unknown fields sent by the
                    // server cannot break the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // No field is required, so {} produces a Charge with both values null and no exception is
        // thrown.
        return QrCheckoutOrderResponse.Charge(
            chargeId,
            receiptNumber
        )
    }

    private companion object {
        val options: JsonReader.Options = JsonReader.Options.of(
            "charge_id",
            "receipt_number",
        )
    }
}
