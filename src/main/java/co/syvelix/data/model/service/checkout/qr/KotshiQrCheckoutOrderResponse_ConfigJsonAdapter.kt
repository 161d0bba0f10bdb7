/*
 * Converts the Config part of a QR checkout response to and from an object with redirect_url as a
 * string and capture as a boolean. Both fields are nullable. A missing key and an explicit null
 * give the same result, unknown keys are skipped, and writing emits both keys in a fixed order.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "FunctionName", "RedundantVisibilityModifier", "PrivatePropertyName", "LocalVariableName")
public class KotshiQrCheckoutOrderResponse_ConfigJsonAdapter : NamedJsonAdapter<QrCheckoutOrderResponse.Config>("KotshiJsonAdapter(QrCheckoutOrderResponse.Config)") {

    override fun toJson(writer: JsonWriter, value_: QrCheckoutOrderResponse.Config?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("redirect_url")
        writer.value(value_.redirectUrl)
        writer.name("capture")
        writer.value(value_.capture)
        writer.endObject()
    }

    /**
     * A JSON null is consumed and returned as null; an object always yields a Config, even when it
     * has no recognised keys.
     */
    override fun fromJson(reader: JsonReader): QrCheckoutOrderResponse.Config? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var redirectUrl: String? = null
        var capture: Boolean? = null


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    redirectUrl = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                1 -> {
                    // nextBoolean accepts only true or false tokens, so a value sent as a string
                    // such as "true" fails the whole parse instead of being converted.
                    capture = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextBoolean()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                -1 -> {
                    // Skipping both the name and the value keeps the reader positioned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"capture":null,"x":1} gives Config(null, null): the explicit null is
        // skipped and the unknown key x is dropped.
        return QrCheckoutOrderResponse.Config(
            redirectUrl,
            capture
        )
    }

    private companion object {
        val options: JsonReader.Options = JsonReader.Options.of(
            "redirect_url",
            "capture",
        )
    }
}
