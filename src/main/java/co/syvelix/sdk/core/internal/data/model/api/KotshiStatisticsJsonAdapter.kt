/*
 * Converts Statistics to and from a JSON object with eleven snake_case keys. fraud_check_result is
 * delegated to an adapter from the supplied Moshi instance, and the other ten keys are read or
 * written directly. Every property is nullable and nothing is required, so fromJson only fails on
 * values of the wrong type, never on missing keys. The key sales_total_amount maps to the
 * salesTotalValue property, and the order of names in options must match the index branches in
 * fromJson.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.NamedJsonAdapter

public class KotshiStatisticsJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<Statistics>("KotshiJsonAdapter(Statistics)") {
  private val fraudCheckResultAdapter: JsonAdapter<Statistics.FraudCheckResult> =
      moshi.adapter(Statistics.FraudCheckResult::class.java)

  override fun toJson(writer: JsonWriter, value: Statistics?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("account_created")
    writer.value(value.accountCreated)
    writer.name("sales_total_count")
    writer.value(value.salesTotalCount)
    writer.name("sales_total_amount")
    // Written under sales_total_amount although the property is salesTotalValue. fromJson reads
    // the same key back into it, so the two must change together.
    writer.value(value.salesTotalValue)
    writer.name("sales_avg_amount")
    writer.value(value.salesAvgAmount)
    writer.name("sales_max_amount")
    writer.value(value.salesMaxAmount)
    writer.name("refunds_total_amount")
    writer.value(value.refundsTotalAmount)
    writer.name("previous_chargeback")
    writer.value(value.previousChargeback)
    writer.name("currency")
    writer.value(value.currency)
    writer.name("last_login")
    writer.value(value.lastLogin)
    writer.name("has_previous_purchases")
    writer.value(value.hasPreviousPurchases)
    writer.name("fraud_check_result")
    fraudCheckResultAdapter.toJson(writer, value.fraudCheckResult)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Statistics? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Statistics>()
    }
    // Locals start null and stay null for absent keys or JSON nulls; those nulls then pass
    // straight to the constructor.
    var accountCreated: String? = null
    var salesTotalCount: Int? = null
    var salesTotalValue: Double? = null
    var salesAvgAmount: Double? = null
    var salesMaxAmount: Double? = null
    var refundsTotalAmount: Double? = null
    var previousChargeback: Double? = null
    var currency: String? = null
    var lastLogin: String? = null
    var hasPreviousPurchases: Boolean? = null
    var fraudCheckResult: Statistics.FraudCheckResult? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiStatisticsJsonAdapter.options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            accountCreated = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextInt rejects fractional or out-of-range numbers such as 12.5 rather than
            // rounding. The amount fields use nextDouble and accept both 12 and 12.5.
            salesTotalCount = reader.nextInt()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            salesTotalValue = reader.nextDouble()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            salesAvgAmount = reader.nextDouble()
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            salesMaxAmount = reader.nextDouble()
          }
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            refundsTotalAmount = reader.nextDouble()
          }
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            previousChargeback = reader.nextDouble()
          }
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            currency = reader.nextString()
          }
        }
        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            lastLogin = reader.nextString()
          }
        }
        9 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // Needs a JSON true or false; a string such as "true" is a type error from
            // nextBoolean.
            hasPreviousPurchases = reader.nextBoolean()
          }
        }
        10 -> {
          // Unlike the other branches, this one has no null check; a JSON null is passed to
          // fraudCheckResultAdapter, and its return value is stored as is.
          fraudCheckResult = fraudCheckResultAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown keys are skipped along with their whole value, including nested objects or
          // arrays.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: Statistics? = null
    // There is no validation step: all eleven values go to the constructor exactly as read, nulls
    // included, so an empty object {} yields a Statistics with every property null.
    result = Statistics(accountCreated = accountCreated, salesTotalCount = salesTotalCount,
        salesTotalValue = salesTotalValue, salesAvgAmount = salesAvgAmount,
        salesMaxAmount = salesMaxAmount, refundsTotalAmount = refundsTotalAmount,
        previousChargeback = previousChargeback, currency = currency, lastLogin = lastLogin,
        hasPreviousPurchases = hasPreviousPurchases, fraudCheckResult = fraudCheckResult)
    return result
  }

  private companion object {
    private val options: JsonReader.Options =
        JsonReader.Options.of("account_created", "sales_total_count", "sales_total_amount", "sales_avg_amount", "sales_max_amount", "refunds_total_amount", "previous_chargeback", "currency", "last_login", "has_previous_purchases", "fraud_check_result")
  }
}
