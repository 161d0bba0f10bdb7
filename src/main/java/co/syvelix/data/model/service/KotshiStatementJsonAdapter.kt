/*
 * Converts Statement values to and from JSON objects through Moshi, mapping snake_case keys such
 * as period_start onto the model's properties. Writing emits all nine keys in a fixed order and
 * passes the three timestamps to a ZonedDateTime adapter taken from Moshi at construction. Reading
 * walks the object once, matching keys against a shared options table, then checks every required
 * property before building the Statement. interestFreeBalance and availableFunds are the only
 * properties allowed to stay null, and all missing properties are reported together in one
 * NullPointerException.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.threeten.bp.ZonedDateTime
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiStatementJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Statement>("KotshiJsonAdapter(Statement)") {
    private companion object {
        /**
         * selectName returns a key's position in this table, or -1 for an unknown key, so this
         * order must match the when branches in fromJson: title is 0 and id is 8.
         */
        private val options: JsonReader.Options = JsonReader.Options.of(
            "title",
            "period_start",
            "period_end",
            "opening_balance",
            "closing_balance",
            "interest_free_balance",
            "available_funds",
            "created_time",
            "id"
        )
    }

    override fun toJson(writer: JsonWriter, value: Statement?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("title")
        writer.value(value.title)
        writer.name("period_start")
        // Timestamps are written in whatever format the Moshi-supplied adapter uses, and fromJson
        // reads them back with the same instance.
        zonedDateTimeAdapter.toJson(writer, value.periodStart)
        writer.name("period_end")
        zonedDateTimeAdapter.toJson(writer, value.periodEnd)
        writer.name("opening_balance")
        writer.value(value.openingBalance)
        writer.name("closing_balance")
        writer.value(value.closingBalance)
        writer.name("interest_free_balance")
        writer.value(value.interestFreeBalance)
        writer.name("available_funds")
        writer.value(value.availableFunds)
        writer.name("created_time")
        zonedDateTimeAdapter.toJson(writer, value.createdTime)
        writer.name("id")
        writer.value(value.id)
        writer.endObject()
    }

    /**
     * Although declared below toJson, this is assigned during construction, so it exists before
     * either method can run.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(ZonedDateTime::class.java)

    override fun fromJson(reader: JsonReader): Statement? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Statement>()
        }
        var title: String?
        var periodStart: ZonedDateTime?
        var periodEnd: ZonedDateTime?
        var openingBalance = 0.0
        // openingBalance and closingBalance are primitive doubles that cannot hold null, so these
        // flags record whether a value actually arrived. For example, {"opening_balance": null} is
        // skipped, the flag stays false, and openingBalance is reported missing.
        var openingBalanceSet = false
        var closingBalance = 0.0
        var closingBalanceSet = false
        var interestFreeBalance: Double?
        var availableFunds: Double?
        var createdTime: ZonedDateTime?
        var id: String?

        title = null
        periodStart = null
        periodEnd = null
        interestFreeBalance = null
        availableFunds = null
        createdTime = null
        id = null
        reader.beginObject()
        while (reader.hasNext()) {
            // JSON nulls are skipped and leave the field unset
            when (reader.selectName(options)) {
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    title = reader.nextString()
                }
                1 -> periodStart = zonedDateTimeAdapter.fromJson(reader)
                2 -> periodEnd = zonedDateTimeAdapter.fromJson(reader)
                3 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // With a repeated key the last non-null value wins, because a later null is
                    // skipped: {"opening_balance": 5, "opening_balance": null} keeps 5.
                    openingBalance = reader.nextDouble()
                    openingBalanceSet = true
                }
                4 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    closingBalance = reader.nextDouble()
                    closingBalanceSet = true
                }
                5 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    interestFreeBalance = reader.nextDouble()
                }
                6 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    availableFunds = reader.nextDouble()
                }
                7 -> createdTime = zonedDateTimeAdapter.fromJson(reader)
                8 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    id = reader.nextString()
                }
                -1 -> {
                    // Unrecognized keys are consumed together with their values, so extra fields
                    // in the payload are ignored rather than failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        // Each check threads the builder through. appendNullableError returns a non-null builder
        // carrying the property name, so error becomes non-null as soon as any required property
        // is missing. The names are Kotlin property names such as periodStart, not JSON keys.
        error = if (title == null) {
            error.appendNullableError("title")
        } else {
            error
        }
        error = if (periodStart == null) {
            error.appendNullableError("periodStart")
        } else {
            error
        }
        error = if (periodEnd == null) {
            error.appendNullableError("periodEnd")
        } else {
            error
        }
        error = if (openingBalanceSet) {
            error
        } else {
            error.appendNullableError("openingBalance")
        }
        error = if (closingBalanceSet) {
            error
        } else {
            error.appendNullableError("closingBalance")
        }
        error = if (createdTime == null) {
            error.appendNullableError("createdTime")
        } else {
            error
        }
        error = if (id == null) {
            error.appendNullableError("id")
        } else {
            error
        }
        // If there are no errors, every required value has already been checked, so the !!
        // conversions below cannot fail. An empty object {} instead throws, naming title,
        // periodStart, periodEnd, openingBalance, closingBalance, createdTime and id.
        return if (error != null) {
            throw NullPointerException(error.toString())
        } else {
            Statement(
                title!!,
                periodStart!!,
                periodEnd!!,
                openingBalance,
                closingBalance,
                interestFreeBalance,
                availableFunds,
                createdTime!!,
                id!!
            )
        }
    }
}
