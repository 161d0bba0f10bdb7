/*
 * Serializes the DOB model as an object with three integers: day, month and year. The locals are
 * plain ints that start at 0, so null checks cannot show whether a field was read. A bitmask
 * records this instead, and parsing throws if any of the three is absent or null.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiDOBJsonAdapter : NamedJsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.DOB>("KotshiJsonAdapter(DOB)") {
  override fun toJson(writer: JsonWriter, value: DOB?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("day")
    writer.value(value.day)
    writer.name("month")
    writer.value(value.month)
    writer.name("year")
    writer.value(value.year)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): DOB? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Bits 0x4, 0x2 and 0x1 stand for day, month and year; a set bit means no usable value has
    // been read for that field yet.
    var _unset: Int = 0x00000007
    var _day: Int = 0
    var _month: Int = 0
    var _year: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(OPTIONS)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextInt fails on a value that cannot be read as an int, so a non-numeric day stops
            // parsing here rather than in the checks below.
            _day = reader.nextInt()
            // The bit is cleared only inside the else branch, so a JSON null leaves the field
            // counted as missing.
            _unset = _unset and 0x00000004.inv()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _month = reader.nextInt()
            _unset = _unset and 0x00000002.inv()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _year = reader.nextInt()
            _unset = _unset and 0x00000001.inv()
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
    var result: StringBuilder? = null
    // For example, input carrying day and year but no month leaves _unset at 0x2, so only month is
    // named and the exception is thrown.
    if (_unset and 0x00000004 != 0) {
      result = KotshiUtils.appendNullableError(result, "day")
    }
    if (_unset and 0x00000002 != 0) {
      result = KotshiUtils.appendNullableError(result, "month")
    }
    if (_unset and 0x00000001 != 0) {
      result = KotshiUtils.appendNullableError(result, "year")
    }
    if (result != null) {
      throw NullPointerException(result.toString())
    } else {
      return co.syvelix.sdk.core.internal.data.model.api.checkout.DOB(
        day = _day,
        month = _month,
        year = _year,
      )
    }
  }

  private companion object {
    val OPTIONS: JsonReader.Options = JsonReader.Options.of("day", "month", "year")
  }
}
