/*
 * Converts ZipConfiguration to and from JSON, handing the colors list and the asset object to
 * adapters taken from the supplied Moshi. enableFallback is the only required key; colors and
 * asset may be absent and stay null. Unknown keys are skipped, so extra fields in the payload do
 * not stop parsing.
 */
package co.syvelix.sdk.core.internal.data.model.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

private val options: JsonReader.Options = JsonReader.Options.of("enableFallback",
    "colors",
    "asset")

class KotshiZipConfigurationJsonAdapter(moshi: Moshi):
    NamedJsonAdapter<ZipConfiguration>("KotshiJsonAdapter(ZipConfiguration)") {
  // The parameterized List<ZipConfigColor> type makes Moshi build a list adapter from whatever is
  // registered for ZipConfigColor. An exception from any single element propagates out of
  // fromJson.
  private val zipConfigColorListAdapter: JsonAdapter<List<ZipConfigColor>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ZipConfigColor::class.java))

  private val zipConfigAssetsAdapter: JsonAdapter<ZipConfigAssets?> =
      moshi.adapter(ZipConfigAssets::class.java)

  override public fun toJson(writer: JsonWriter, value: ZipConfiguration?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("enableFallback")
    writer.value(value.enableFallback)
    writer.name("colors")
    zipConfigColorListAdapter.toJson(writer, value.colors)
    writer.name("asset")
    zipConfigAssetsAdapter.toJson(writer, value.asset)
    writer.endObject()
  }

  override public fun fromJson(reader: JsonReader): ZipConfiguration? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ZipConfiguration>()
    }
    var var_enableFallback: Boolean? = null
    var var_colors: List<ZipConfigColor>? = null
    var var_asset: ZipConfigAssets? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          // Moshi's nextBoolean accepts only true or false tokens; a string such as "true" makes
          // it throw.
          var_enableFallback = reader.nextBoolean()
        }
        // There is no null pre-check here, so a JSON null goes straight to the list adapter, which
        // decides the result.
        1 -> var_colors = zipConfigColorListAdapter.fromJson(reader)
        2 -> var_asset = zipConfigAssetsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var var_errorMessage: StringBuilder? = null
    // Both a missing key and an explicit null reach this check, because the null branch above
    // skips the value without assigning it.
    if (var_enableFallback == null) {
      var_errorMessage = KotshiUtils.appendNullableError(var_errorMessage, "enableFallback")
    }
    if (var_errorMessage != null) throw NullPointerException(var_errorMessage.toString())
    // The !! cannot fail at this point, since a null enableFallback has already thrown just above.
    val result = ZipConfiguration(enableFallback = var_enableFallback!!, colors = var_colors,
        asset = var_asset)
    return result
  }
}
