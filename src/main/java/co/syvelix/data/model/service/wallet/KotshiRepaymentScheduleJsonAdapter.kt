/*
 * Converts RepaymentSchedule to and from a JSON object with frequency, schedule_amount,
 * schedule_date and repayment_method_id. Frequency and ZonedDateTime values go through adapters
 * that Moshi supplies once at construction. The amount and the method id are read directly as a
 * number and a string. Parsing is a single pass over the keys, followed by checks that frequency,
 * amount and date were all present and non-null.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.threeten.bp.ZonedDateTime
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "UNCHECKED_CAST", "UNUSED_VARIABLE")
public class
KotshiRepaymentScheduleJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RepaymentSchedule>("KotshiJsonAdapter(RepaymentSchedule)") {

  private companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("frequency", "schedule_amount",
        "schedule_date", "repayment_method_id")
  }

  private val repaymentScheduleFrequencyAdapter:
      JsonAdapter<RepaymentSchedule.Frequency?> =
      moshi.adapter<RepaymentSchedule.Frequency?>(RepaymentSchedule.Frequency::class.java)

  // How dates are parsed and formatted depends entirely on this adapter from the given Moshi; this
  // class only places its output under schedule_date.
  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter<ZonedDateTime?>(ZonedDateTime::class.java)

  override fun toJson(writer: JsonWriter, value_: RepaymentSchedule?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("frequency")
    repaymentScheduleFrequencyAdapter.toJson(writer, value_.frequency)
    writer.name("schedule_amount")
    writer.value(value_.scheduleAmount)
    writer.name("schedule_date")
    zonedDateTimeAdapter.toJson(writer, value_.scheduleDate)
    writer.name("repayment_method_id")
    writer.value(value_.repaymentMethodId)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RepaymentSchedule? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<RepaymentSchedule>()
    }
    var _error: StringBuilder? = null
    var frequency: RepaymentSchedule.Frequency? = null
    var scheduleAmount: Double? = null
    var scheduleDate: ZonedDateTime? = null
    var repaymentMethodId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> frequency = repaymentScheduleFrequencyAdapter.fromJson(reader)
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          // nextDouble also accepts a JSON string that holds a number, so "schedule_amount":
          // "12.5" reads as 12.5.
          scheduleAmount = reader.nextDouble()
        }
        // A later schedule_date key replaces an earlier one with whatever the delegate returns,
        // and a null result then fails the required check below.
        2 -> scheduleDate = zonedDateTimeAdapter.fromJson(reader)
        3 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          repaymentMethodId = reader.nextString()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (frequency == null) {
      _error = KotshiUtils.appendNullableError(_error, "frequency")
    }
    // If schedule_amount and schedule_date are both absent, both names are appended before the
    // throw, so the message covers every missing field rather than only the first.
    if (scheduleAmount == null) {
      _error = KotshiUtils.appendNullableError(_error, "scheduleAmount")
    }
    if (scheduleDate == null) {
      _error = KotshiUtils.appendNullableError(_error, "scheduleDate")
    }
    if (_error != null) {
      throw NullPointerException(_error.toString())
    }
    // The !! operators cannot fail here, because the checks above throw first for any required
    // value that is still null.
    return RepaymentSchedule(
      frequency = frequency!!,
      scheduleAmount = scheduleAmount!!,
      scheduleDate = scheduleDate!!,
      repaymentMethodId = repaymentMethodId
    )
  }
}
