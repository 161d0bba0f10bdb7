/*
 * Converts QR charge requests between JSON and QrChargePostRequest; only amount is required, and
 * the other properties fall back to the model's defaults. toJson writes all seven properties in a
 * fixed order. fromJson reads matched names into locals and throws a NullPointerException if
 * amount never arrived with a non-null value. It then builds a request from amount and checkout_id
 * and copies in the remaining properties, keeping the constructor's defaults for those that were
 * absent.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [QrChargePostRequest].
 */
class KotshiQrChargePostRequestJsonAdapter() : NamedJsonAdapter<QrChargePostRequest>("KotshiJsonAdapter(QrChargePostRequest)") {

    override fun toJson(writer: JsonWriter, value: QrChargePostRequest?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("amount")
        writer.value(value.amount)
        writer.name("capture")
        writer.value(value.capture)
        writer.name("currency")
        writer.value(value.currency)
        writer.name("description")
        writer.value(value.description)
        writer.name("checkout_id")
        writer.value(value.checkoutId)
        writer.name("reference")
        writer.value(value.reference)
        writer.name("account_id")
        writer.value(value.accountId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): QrChargePostRequest? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()

        // amount is held as a String and is the only property whose absence makes fromJson throw.
        var amount: String? = null
        var amountSet = false
        var capture: Boolean? = null
        var captureSet = false
        // currency and checkoutId have no Set flag: currency treats null as absent, and checkoutId
        // goes straight into the constructor, so a missing or null checkout_id simply stays null.
        var currency: String? = null
        var description: String? = null
        var descriptionSet = false
        var checkoutId: String? = null
        var reference: String? = null
        var referenceSet = false
        var accountId: String? = null
        var accountIdSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        amount = reader.nextString()
                        amountSet = true
                    }
                }
                // An explicit null still counts as set for capture, description, reference and account_id.
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        capture = reader.nextBoolean()
                    }
                    captureSet = true
                }
                // An explicit null for currency is skipped and, unlike capture or description,
                // cannot be told apart from absence, so the default currency is kept.
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        currency = reader.nextString()
                    }
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        description = reader.nextString()
                    }
                    descriptionSet = true
                }
                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        checkoutId = reader.nextString()
                    }
                }
                5 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        reference = reader.nextString()
                    }
                    referenceSet = true
                }
                6 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        accountId = reader.nextString()
                    }
                    accountIdSet = true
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
        // Only amount is validated; for example {"capture": true} throws with amount named, while
        // {"amount": "10"} succeeds with checkoutId null and the remaining properties at the
        // constructor's defaults.
        if (!amountSet) resultError = appendNullableError(resultError, "amount")
        if (resultError != null) {
            throw NullPointerException(resultError.toString())
        }
        @Suppress("UNCHECKED_CAST")
        val request = QrChargePostRequest(amount = amount as String, checkoutId = checkoutId)
        // Each Set flag decides between the decoded value and the default: {"amount": "10",
        // "capture": null} yields capture null, whereas omitting capture keeps request.capture;
        // currency instead uses the default whenever the decoded value is null.
        return request.copy(capture = if (captureSet) capture else request.capture,
                currency = currency ?: request.currency, description = if (descriptionSet) description else request.description,
                reference = if (referenceSet) reference else request.reference, accountId = if (accountIdSet) accountId else request.accountId)
    }
    private companion object {
        /**
         * Indices follow this order, so checkout_id is 4 and account_id is 6 in the when above.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("amount", "capture", "currency", "description", "checkout_id", "reference", "account_id")
    }
}
