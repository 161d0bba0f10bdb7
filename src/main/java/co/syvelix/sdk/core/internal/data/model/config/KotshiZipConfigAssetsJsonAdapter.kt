/*
 * Converts ZipConfigAssets to and from a JSON object with four keys: two logo URL strings and two
 * logo byte arrays. The URLs are read and written directly. The byte arrays go through the
 * ByteArray adapter that the supplied Moshi returns. On read, each key is matched by its index in
 * the shared options table.
 */
package co.syvelix.sdk.core.internal.data.model.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

/**
 * The index order here must match the 0..3 branches in fromJson; for example "zipPrimaryLogoData"
 * is index 2, so its value lands in var_zipPrimaryLogoData.
 */
private val options: JsonReader.Options = JsonReader.Options.of("zipPrimaryWhiteLogoURL",
    "zipPrimaryLogoURL",
    "zipPrimaryLogoData",
    "zipPrimaryWhiteLogoData")

class KotshiZipConfigAssetsJsonAdapter(moshi: Moshi):
    NamedJsonAdapter<ZipConfigAssets>("KotshiJsonAdapter(ZipConfigAssets)") {
  // Resolved once at construction, so byte-array encoding and its null handling are whatever that
  // Moshi instance provides.
  private val byteArrayAdapter: JsonAdapter<ByteArray?> = moshi.adapter(ByteArray::class.java)

  override public fun toJson(writer: JsonWriter, value: ZipConfigAssets?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("zipPrimaryWhiteLogoURL")
    writer.value(value.zipPrimaryWhiteLogoURL)
    writer.name("zipPrimaryLogoURL")
    writer.value(value.zipPrimaryLogoURL)
    writer.name("zipPrimaryLogoData")
    byteArrayAdapter.toJson(writer, value.zipPrimaryLogoData)
    writer.name("zipPrimaryWhiteLogoData")
    byteArrayAdapter.toJson(writer, value.zipPrimaryWhiteLogoData)
    writer.endObject()
  }

  override public fun fromJson(reader: JsonReader): ZipConfigAssets? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ZipConfigAssets>()
    }
    var var_zipPrimaryWhiteLogoURL: String? = null
    var var_zipPrimaryLogoURL: String? = null
    var var_zipPrimaryLogoData: ByteArray? = null
    var var_zipPrimaryWhiteLogoData: ByteArray? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null is skipped and leaves the URL null, the same result as a missing key.
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          var_zipPrimaryWhiteLogoURL = reader.nextString()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          var_zipPrimaryLogoURL = reader.nextString()
        }
        // Nulls are not filtered here, so the byte-array adapter receives the token as is,
        // including null.
        2 -> var_zipPrimaryLogoData = byteArrayAdapter.fromJson(reader)
        3 -> var_zipPrimaryWhiteLogoData = byteArrayAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field is optional, so an empty object {} yields assets with all four fields null.
    val result = ZipConfigAssets(zipPrimaryWhiteLogoURL = var_zipPrimaryWhiteLogoURL, zipPrimaryLogoURL
        = var_zipPrimaryLogoURL, zipPrimaryLogoData = var_zipPrimaryLogoData,
        zipPrimaryWhiteLogoData = var_zipPrimaryWhiteLogoData)
    return result
  }
}
