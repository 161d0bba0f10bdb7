/*
 * Reads and writes a Charge with nine keys: identifiers, three amounts as strings, a status enum,
 * an account id, a metadata map and an integer created value. Unlike the other adapters here,
 * nothing is required. The seven fields passed to the constructor stay null when their key is
 * absent, and the string ones also when it holds null. Parsing first fills locals, then builds a
 * Charge through its constructor, then copies it to apply metadata and created only when the body
 * supplied them, so their declared defaults survive otherwise.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiChargeJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Charge>("KotshiJsonAdapter(Charge)") {
    private val chargeChargeStatusAdapter: JsonAdapter<Charge.ChargeStatus> = moshi.adapter(Charge.ChargeStatus::class.javaObjectType)

    private val stringAnyMapAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    override fun toJson(writer: JsonWriter, value_: Charge?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(value_.id)
        writer.name("reference")
        writer.value(value_.reference)
        writer.name("amount")
        writer.value(value_.amount)
        writer.name("captured_amount")
        writer.value(value_.capturedAmount)
        writer.name("refunded_amount")
        writer.value(value_.refundedAmount)
        writer.name("status")
        // The status value is written by the enum adapter, which determines how each constant
        // appears in the JSON.
        chargeChargeStatusAdapter.toJson(writer, value_.status)
        writer.name("account_id")
        writer.value(value_.accountId)
        writer.name("metadata")
        stringAnyMapAdapter.toJson(writer, value_.metadata)
        writer.name("created")
        writer.value(value_.created)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Charge? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var id: String? = null
        var reference: String? = null
        var amount: String? = null
        var capturedAmount: String? = null
        var refundedAmount: String? = null
        var status: Charge.ChargeStatus? = null
        var accountId: String? = null
        var metadata: Map<String, Any>? = null
        // These flags record whether the key was seen. A nullable local alone cannot do this for
        // metadata, since null is also its unset value.
        var metadataSet = false
        // 0 is only a placeholder for the local and reaches the result only when createdSet is
        // true.
        var created: Int = 0
        var createdSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextString()
                    }
                }

                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        reference = reader.nextString()
                    }
                }

                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        amount = reader.nextString()
                    }
                }

                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        capturedAmount = reader.nextString()
                    }
                }

                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        refundedAmount = reader.nextString()
                    }
                }

                5 -> status = chargeChargeStatusAdapter.fromJson(reader)

                6 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        accountId = reader.nextString()
                    }
                }

                // The flag is set even when the adapter returns null, so a present metadata key
                // overrides the default while an absent one keeps it.
                7 -> {
                    metadata = stringAnyMapAdapter.fromJson(reader)
                    metadataSet = true
                }

                8 -> {
                    // A null created is skipped without setting the flag, so {"created":null}
                    // keeps the default just as a missing key does. A value like 1.5 makes nextInt
                    // throw.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        created = reader.nextInt()
                        createdSet = true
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
        // Build with the declared defaults, then override only the properties that were present.
        val nullableResult = Charge(
            id = id,
            reference = reference,
            amount = amount,
            capturedAmount = capturedAmount,
            refundedAmount = refundedAmount,
            status = status,
            accountId = accountId,
        )
        // The constructor call omits metadata and created, so Charge must declare defaults for
        // them. copy then replaces each only if its flag is set: for example, {"created":5} gives
        // 5 while the default metadata stays.
        return nullableResult.copy(
            metadata = if (metadataSet) metadata else nullableResult.metadata,
            created = if (createdSet) created else nullableResult.created,
        )
    }

    private companion object {
        /**
         * selectName returns indices into this list, so index 7 is metadata and 8 is created, and
         * any change in order here must be matched in fromJson.
         */
        val OPTIONS: JsonReader.Options = JsonReader.Options.of(
            "id",
            "reference",
            "amount",
            "captured_amount",
            "refunded_amount",
            "status",
            "account_id",
            "metadata",
            "created",
        )
    }
}
