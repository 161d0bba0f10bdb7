/*
 * Converts Fees to and from a JSON object with the keys establishment_fee, transaction_fee and
 * monthly_fee, each holding a number. fromJson walks the object once, keeps each value in a local
 * nullable variable, then checks the required ones before building Fees.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "UNCHECKED_CAST", "UNUSED_VARIABLE", "USELESS_ELVIS")
public class KotshiFeesJsonAdapter() : NamedJsonAdapter<Fees>("KotshiJsonAdapter(Fees)") {

  private companion object {
    /**
     * The position of each key here is the index that selectName returns, so it must line up with
     * the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("establishment_fee",
        "transaction_fee", "monthly_fee")
  }

  override fun toJson(writer: JsonWriter, value_: Fees?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("establishment_fee")
    writer.value(value_.establishmentFee)
    writer.name("transaction_fee")
    writer.value(value_.transactionFee)
    writer.name("monthly_fee")
    writer.value(value_.monthlyFee)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Fees? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Fees>()
    }
    var _error: StringBuilder? = null
    var establishmentFee: Double? = null
    var transactionFee: Double? = null
    var monthlyFee: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is consumed and leaves the variable unchanged, so
        // {"establishment_fee": 5, "establishment_fee": null} still yields 5.0, while a second
        // non-null value overwrites the first.
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          establishmentFee = reader.nextDouble()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          transactionFee = reader.nextDouble()
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          monthlyFee = reader.nextDouble()
        }
        -1 -> {
          // selectName does not consume an unmatched name, so the name and then its value are
          // skipped to keep the reader on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both required checks run before the throw, so one NullPointerException names every absent
    // fee; transaction_fee may stay null.
    if (establishmentFee == null) {
      _error = KotshiUtils.appendNullableError(_error, "establishmentFee")
    }
    if (monthlyFee == null) {
      _error = KotshiUtils.appendNullableError(_error, "monthlyFee")
    }
    if (_error != null) {
      throw NullPointerException(_error.toString())
    }
    return Fees(
      establishmentFee = establishmentFee!!,
      transactionFee = transactionFee,
      monthlyFee = monthlyFee!!
    )
  }
}
