/*
 * Converts Arrears to and from a JSON object with date and balance keys. The date goes through the
 * Moshi adapter for ThreeTen's ZonedDateTime, and the balance is a plain JSON number. Both fields
 * must be present when reading.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import org.threeten.bp.ZonedDateTime

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

class KotshiArrearsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Arrears>("KotshiJsonAdapter(Arrears)") {
  /**
   * Obtained from the Moshi instance, which must have an adapter registered for ZonedDateTime so
   * that date can be read and written.
   */
  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java)

  override fun toJson(writer: JsonWriter, value: Arrears?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("date")
    zonedDateTimeAdapter.toJson(writer, value.date)
    writer.name("balance")
    writer.value(value.balance)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Arrears? {
    if (reader.peek() == NULL) {
      return reader.nextNull()
    }
    var date: ZonedDateTime? = null
    // balance is a primitive Double, so 0.0 cannot mark absence; balanceIsSet records whether a
    // number was actually read.
    var balance: Double = 0.0
    var balanceIsSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          date = zonedDateTimeAdapter.fromJson(reader)
        }
        1 -> {
          // A null balance is skipped and balanceIsSet stays false, so an object whose balance is
          // null fails the same way as one with no balance key.
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            balance = reader.nextDouble()
            balanceIsSet = true
          }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing date and an unset balance are collected into one message before the exception is
    // thrown.
    var failure: StringBuilder? = null
    if (date == null) {
      failure = appendNullableError(failure, "date")
    }
    if (!balanceIsSet) {
      failure = appendNullableError(failure, "balance")
    }
    if (failure != null) {
      throw NullPointerException(failure.toString())
    }
    return Arrears(
      date = date ?: throw NullPointerException(),
      balance = balance
    )
  }

  private companion object {
    val options: JsonReader.Options = JsonReader.Options.of(
        "date",
        "balance"
    )
  }
}
