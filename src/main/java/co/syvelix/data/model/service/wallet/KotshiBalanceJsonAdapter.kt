/*
 * Converts Balance to and from a JSON object with the numeric keys available, authorised and
 * credit_limit. No nested adapters are needed, so each value is read directly as a double and
 * written directly as a number. Each amount is paired with a flag while reading, and all three
 * must be read before a Balance is built.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Takes no Moshi instance because every field is a primitive that is read and written directly.
 */
class KotshiBalanceJsonAdapter : NamedJsonAdapter<Balance>("KotshiJsonAdapter(Balance)") {
  override fun toJson(writer: JsonWriter, value: Balance?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("available")
    // The three values are written as JSON numbers in a fixed order, with creditLimit under the
    // key credit_limit.
    writer.value(value.available)
    writer.name("authorised")
    writer.value(value.authorised)
    writer.name("credit_limit")
    writer.value(value.creditLimit)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Balance? {
    if (reader.peek() == NULL) {
      return reader.nextNull()
    }
    // Each amount starts at 0.0 with a false flag; the flag, not the value, decides presence, so a
    // real 0.0 from the input is accepted.
    var available: Double = 0.0
    var availableIsSet: Boolean = false
    var authorised: Double = 0.0
    var authorisedIsSet: Boolean = false
    var creditLimit: Double = 0.0
    var creditLimitIsSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is consumed without setting the flag, so it counts as missing.
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            available = reader.nextDouble()
            availableIsSet = true
          }
        }
        1 -> {
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            authorised = reader.nextDouble()
            authorisedIsSet = true
          }
        }
        2 -> {
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            creditLimit = reader.nextDouble()
            creditLimitIsSet = true
          }
        }
        -1 -> {
          // Unknown keys are skipped with their values, leaving the reader on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: for an object with available set to 10.5, authorised set to null and no
    // credit_limit key, only availableIsSet is true, so the thrown NullPointerException names
    // authorised and creditLimit.
    var failure: StringBuilder? = null
    if (!availableIsSet) {
      failure = appendNullableError(failure, "available")
    }
    if (!authorisedIsSet) {
      failure = appendNullableError(failure, "authorised")
    }
    if (!creditLimitIsSet) {
      failure = appendNullableError(failure, "creditLimit")
    }
    if (failure != null) {
      throw NullPointerException(failure.toString())
    }
    return Balance(
      available = available,
      authorised = authorised,
      creditLimit = creditLimit
    )
  }

  private companion object {
    /**
     * These positions give the indexes 0 to 2 used in fromJson.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "available",
        "authorised",
        "credit_limit"
    )
  }
}
