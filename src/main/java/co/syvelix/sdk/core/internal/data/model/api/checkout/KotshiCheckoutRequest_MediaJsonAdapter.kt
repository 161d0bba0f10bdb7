/*
 * Converts CheckoutRequest.Media to and from a JSON object with the single key include_qr_code.
 * Reading starts from the default Media and overrides includeQRCode only when a non-null boolean
 * was read.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiCheckoutRequest_MediaJsonAdapter : NamedJsonAdapter<CheckoutRequest.Media>("KotshiJsonAdapter(CheckoutRequest.Media)") {
    override fun toJson(writer: JsonWriter, value: CheckoutRequest.Media?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject()
        writer.name("include_qr_code")
        writer.value(value.includeQRCode)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CheckoutRequest.Media? {
        if (reader.peek() == JsonReader.Token.NULL) { return reader.nextNull() }
        var _includeQRCodeJson: Boolean? = null
        var _mask_includeQRCode: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A JSON null is skipped without setting the mask, so {"include_qr_code": null}
                // keeps the default. A non-null value must be a JSON boolean for nextBoolean to
                // read it.
                0 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _includeQRCodeJson = reader.nextBoolean(); _mask_includeQRCode = true } }
            }
        }
        reader.endObject()
        @Suppress("UNCHECKED_CAST")
        var _result = CheckoutRequest.Media()
        // Inside this branch the mask is already true, so the cast always takes the read boolean,
        // which is non-null at that point.
        if (_mask_includeQRCode) {
            _result = _result.copy(
                includeQRCode = if (_mask_includeQRCode) _includeQRCodeJson as Boolean else _result.includeQRCode
            )
        }
        return _result
    }
    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of("include_qr_code")
    }
}
