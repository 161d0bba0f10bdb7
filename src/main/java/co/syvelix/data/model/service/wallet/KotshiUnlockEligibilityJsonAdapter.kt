/*
 * Converts UnlockEligibility to and from a JSON object with the keys errorDescription and result.
 * The result value is handled by an UnlockEligibility.Result adapter that Moshi supplies at
 * construction. fromJson reads both keys in one pass and lets errorDescription stay null. It
 * throws a NullPointerException naming result when result is absent or null.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "UNCHECKED_CAST", "UNUSED_VARIABLE")
public class
KotshiUnlockEligibilityJsonAdapter(moshi: Moshi) : NamedJsonAdapter<UnlockEligibility>("KotshiJsonAdapter(UnlockEligibility)") {

  private companion object {
    /**
     * These keys are camelCase exactly as written, and their indexes 0 and 1 map to the branches
     * of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("errorDescription", "result")
  }

  private val unlockEligibilityResultAdapter:
      JsonAdapter<UnlockEligibility.Result?> =
      moshi.adapter<UnlockEligibility.Result?>(UnlockEligibility.Result::class.java)

  override fun toJson(writer: JsonWriter, value_: UnlockEligibility?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("errorDescription")
    writer.value(value_.errorDescription)
    writer.name("result")
    unlockEligibilityResultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UnlockEligibility? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<UnlockEligibility>()
    }
    var _error: StringBuilder? = null
    var errorDescription: String? = null
    var result: UnlockEligibility.Result? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          errorDescription = reader.nextString()
        }
        // The delegate parses the nested object entirely, and nothing here catches what it throws,
        // so an error from a malformed result leaves this call unchanged.
        1 -> result = unlockEligibilityResultAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (result == null) {
      _error = KotshiUtils.appendNullableError(_error, "result")
    }
    if (_error != null) {
      throw NullPointerException(_error.toString())
    }
    return UnlockEligibility(
      errorDescription = errorDescription,
      result = result!!
    )
  }
}
