/*
 * Converts Transaction values to and from JSON objects through Moshi, mapping keys such as date,
 * merchant_reference and merchant_name onto the properties dateTime, merchantRef and merchantName.
 * The timestamp and the transaction type go through adapters fetched from Moshi at construction,
 * while the other fields are written and read directly. Reading collects values in one pass and
 * then requires all nine properties. Any property that is absent, null-valued or converted to null
 * is named in a single NullPointerException, and only a complete set produces a Transaction.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.threeten.bp.ZonedDateTime
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiTransactionJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Transaction>("KotshiJsonAdapter(Transaction)") {
    private companion object {
        /**
         * selectName returns a key's position in this table, so id is 0 and reference is 8, and
         * the when in fromJson relies on this order.
         */
        private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "description",
            "date",
            "type",
            "classification",
            "amount",
            "merchant_reference",
            "merchant_name",
            "reference"
        )
    }

    override fun toJson(writer: JsonWriter, value: Transaction?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(value.id)
        writer.name("description")
        writer.value(value.description)
        writer.name("date")
        // The JSON key is date while the property is dateTime, and fromJson reads the same key
        // back into dateTime.
        zonedDateTimeAdapter.toJson(writer, value.dateTime)
        writer.name("type")
        transactionTypeAdapter.toJson(writer, value.type)
        writer.name("classification")
        writer.value(value.classification)
        writer.name("amount")
        writer.value(value.amount)
        writer.name("merchant_reference")
        writer.value(value.merchantRef)
        writer.name("merchant_name")
        writer.value(value.merchantName)
        writer.name("reference")
        writer.value(value.reference)
        writer.endObject()
    }

    /**
     * Both adapters are assigned during construction, so they exist before toJson or fromJson is
     * called, even though they are declared after toJson.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(ZonedDateTime::class.java)

    /**
     * Whatever adapter Moshi holds for Transaction.Type decides how each type value appears in
     * JSON.
     */
    private val transactionTypeAdapter: JsonAdapter<Transaction.Type> = moshi.adapter(Transaction.Type::class.java)

    override fun fromJson(reader: JsonReader): Transaction? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Transaction>()
        }
        var id: String?
        var description: String?
        var dateTime: ZonedDateTime?
        var type: Transaction.Type?
        var classification: String?
        var amount = 0.0
        // amount is a primitive double that starts at 0.0, so this flag, not a null check, tells
        // whether the key arrived. An explicit "amount": 0 sets the flag, but "amount": null does
        // not.
        var amountSet = false
        var merchantRef: String?
        var merchantName: String?
        var reference: String?

        id = null
        description = null
        dateTime = null
        type = null
        classification = null
        merchantRef = null
        merchantName = null
        reference = null
        reader.beginObject()
        while (reader.hasNext()) {
            // JSON nulls are skipped and leave the field unset
            when (reader.selectName(options)) {
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    id = reader.nextString()
                }
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    description = reader.nextString()
                }
                2 -> dateTime = zonedDateTimeAdapter.fromJson(reader)
                // A null from the type adapter leaves type null, and it is reported missing below.
                3 -> type = transactionTypeAdapter.fromJson(reader)
                4 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    classification = reader.nextString()
                }
                5 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    amount = reader.nextDouble()
                    // With repeated keys the last non-null value wins, because a later null is
                    // skipped: {"amount": 5, "amount": null} keeps 5.
                    amountSet = true
                }
                6 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    merchantRef = reader.nextString()
                }
                7 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    merchantName = reader.nextString()
                }
                8 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    reference = reader.nextString()
                }
                -1 -> {
                    // Unknown keys and their values are skipped, so fields this table does not
                    // list do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        // Each check threads the builder through. appendNullableError yields a non-null builder
        // with the property name added, so missing values build up into one message. The names are
        // property names, so a missing date key is reported as dateTime and a missing
        // merchant_reference as merchantRef.
        error = if (id == null) {
            error.appendNullableError("id")
        } else {
            error
        }
        error = if (description == null) {
            error.appendNullableError("description")
        } else {
            error
        }
        error = if (dateTime == null) {
            error.appendNullableError("dateTime")
        } else {
            error
        }
        error = if (type == null) {
            error.appendNullableError("type")
        } else {
            error
        }
        error = if (classification == null) {
            error.appendNullableError("classification")
        } else {
            error
        }
        error = if (amountSet) {
            error
        } else {
            error.appendNullableError("amount")
        }
        error = if (merchantRef == null) {
            error.appendNullableError("merchantRef")
        } else {
            error
        }
        error = if (merchantName == null) {
            error.appendNullableError("merchantName")
        } else {
            error
        }
        error = if (reference == null) {
            error.appendNullableError("reference")
        } else {
            error
        }
        // Reaching the else branch means every property passed its check, so the !! conversions
        // below cannot throw.
        return if (error != null) {
            throw NullPointerException(error.toString())
        } else {
            Transaction(
                id!!,
                description!!,
                dateTime!!,
                type!!,
                classification!!,
                amount,
                merchantRef!!,
                merchantName!!,
                reference!!
            )
        }
    }
}
