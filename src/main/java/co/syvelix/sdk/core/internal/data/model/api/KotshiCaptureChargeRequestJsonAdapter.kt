/*
 * Serializes a capture request as an object with amount and reference and parses it back,
 * requiring amount and letting reference stay null. Parsing collects both strings in any key
 * order, skips unknown keys and null values, and constructs the request only after the object
 * closes.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Takes no Moshi instance because it needs no nested adapters, and both fields go straight through
 * the reader and writer.
 */
internal class KotshiCaptureChargeRequestJsonAdapter : NamedJsonAdapter<CaptureChargeRequest>("KotshiJsonAdapter(CaptureChargeRequest)") {
    override fun toJson(writer: JsonWriter, value_: CaptureChargeRequest?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("amount")
        writer.value(value_.amount)
        writer.name("reference")
        writer.value(value_.reference)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CaptureChargeRequest? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var amount: String? = null
        var reference: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        amount = reader.nextString()
                    }
                }

                1 -> {
                    // A null reference is skipped, which yields the same null as leaving the key
                    // out.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        reference = reader.nextString()
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Collect every missing required property before failing.
        var errorBuilder: StringBuilder? = null
        // A missing or null amount ends in a NullPointerException whose message names amount,
        // while reference has no such check.
        if (amount == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "amount")
        }
        if (errorBuilder != null) {
            throw NullPointerException(errorBuilder.toString())
        }
        return CaptureChargeRequest(
            amount = amount!!,
            reference = reference,
        )
    }

    private companion object {
        /**
         * Indices 0 and 1 here are the branch numbers tested in fromJson, so reordering these
         * names requires reordering those branches.
         */
        val OPTIONS: JsonReader.Options = JsonReader.Options.of(
            "amount",
            "reference",
        )
    }
}
