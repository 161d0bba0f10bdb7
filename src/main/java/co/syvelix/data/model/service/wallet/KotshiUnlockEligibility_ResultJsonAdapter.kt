/*
 * Converts UnlockEligibility.Result to and from a JSON object with a boolean canUnlock and an
 * optional string phrase, and it needs no other adapters. fromJson reads the keys in one pass,
 * skips unknown ones, and requires canUnlock.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "UNCHECKED_CAST", "UNUSED_VARIABLE", "USELESS_ELVIS")
public class KotshiUnlockEligibility_ResultJsonAdapter() : NamedJsonAdapter<UnlockEligibility.Result>("KotshiJsonAdapter(UnlockEligibility.Result)") {

  private companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("canUnlock", "phrase")
  }

  override fun toJson(writer: JsonWriter, value_: UnlockEligibility.Result?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("canUnlock")
    writer.value(value_.canUnlock)
    writer.name("phrase")
    writer.value(value_.phrase)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UnlockEligibility.Result? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<UnlockEligibility.Result>()
    }
    var _error: StringBuilder? = null
    var canUnlock: Boolean? = null
    var phrase: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          // nextBoolean takes only a JSON true or false, so a quoted "true" or a 1 makes it throw
          // instead of setting canUnlock.
          canUnlock = reader.nextBoolean()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          phrase = reader.nextString()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} leaves canUnlock null and so throws, whereas a missing phrase simply
    // yields phrase = null.
    if (canUnlock == null) {
      _error = KotshiUtils.appendNullableError(_error, "canUnlock")
    }
    if (_error != null) {
      throw NullPointerException(_error.toString())
    }
    return UnlockEligibility.Result(
      canUnlock = canUnlock!!,
      phrase = phrase
    )
  }
}
