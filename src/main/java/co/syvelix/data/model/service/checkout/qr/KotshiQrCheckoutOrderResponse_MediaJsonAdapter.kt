/*
 * Converts the Media part of a QR checkout response to and from an object with the keys
 * include_qr_code and qr_code. include_qr_code is a non-null boolean. It is only overridden when
 * the JSON holds a real boolean for it, so the model's own default otherwise survives. qr_code is
 * an optional string.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "FunctionName", "RedundantVisibilityModifier", "PrivatePropertyName", "LocalVariableName")
public class KotshiQrCheckoutOrderResponse_MediaJsonAdapter : NamedJsonAdapter<QrCheckoutOrderResponse.Media>("KotshiJsonAdapter(QrCheckoutOrderResponse.Media)") {

    override fun toJson(writer: JsonWriter, value_: QrCheckoutOrderResponse.Media?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("include_qr_code")
        writer.value(value_.includeQRCode)
        writer.name("qr_code")
        writer.value(value_.qrCodeString)
        writer.endObject()
    }

    /**
     * A JSON null returns null; an object always produces a Media value.
     */
    override fun fromJson(reader: JsonReader): QrCheckoutOrderResponse.Media? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // The Set flag separates "key absent or null" from "key present as false", which the
        // primitive value alone cannot show.
        var includeQRCode = false
        var includeQRCodeSet = false
        var qrCodeString: String? = null


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for include_qr_code is skipped without setting the flag, so
                    // it is treated exactly like a missing key.
                    if (reader.peek() != JsonReader.Token.NULL) {
                        includeQRCode = reader.nextBoolean()
                        includeQRCodeSet = true
                    } else {
                        reader.skipValue()
                    }
                }
                1 -> {
                    qrCodeString = if (reader.peek() != JsonReader.Token.NULL) {
                        reader.nextString()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                -1 -> {
                    // Both the unknown key and its value are consumed so that the loop continues
                    // at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Uses the model's default for include_qr_code unless the JSON provided one
        val result = QrCheckoutOrderResponse.Media(
            qrCodeString = qrCodeString
        )
        // {"qr_code":"x"} returns the constructor result unchanged, while
        // {"include_qr_code":false} returns a copy with false, even if the default differs.
        return when {
            includeQRCodeSet -> {
                result.copy(includeQRCode = includeQRCode)
            }
            else -> {
                result
            }
        }
    }

    private companion object {
        /**
         * The position of each name here is the branch number it maps to in fromJson.
         */
        val options: JsonReader.Options = JsonReader.Options.of(
            "include_qr_code",
            "qr_code",
        )
    }
}
