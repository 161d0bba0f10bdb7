/*
 * Reads and writes one TapAndZipInitialBenefitsItemContentModel made of the string fields title,
 * copy and icon_url. It needs no Moshi instance because every field is a plain string. title and
 * copy are required, while icon_url is optional and may be set to null explicitly.
 */
package co.syvelix.data.model.pojo.tapandzip

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiTapAndZipInitialBenefitsItemContentModelJsonAdapter :
    NamedJsonAdapter<TapAndZipInitialBenefitsItemContentModel>("KotshiJsonAdapter(TapAndZipInitialBenefitsItemContentModel)")
    {
  /**
   * Indices 0, 1 and 2 map to title, copy and icon_url in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "copy", "icon_url")

  public override fun toJson(writer: JsonWriter,
      value: TapAndZipInitialBenefitsItemContentModel?): Unit {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("title")
    writer.value(value.title)
    writer.name("copy")
    writer.value(value.copy)
    writer.name("icon_url")
    writer.value(value.iconUrl)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): TapAndZipInitialBenefitsItemContentModel? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()
    var _title: String? = null
    var _copy: String? = null
    var _iconUrl: String? = null
    // Set when icon_url appears, even as null, so an explicit null replaces the constructor
    // default but an absent key does not.
    var _iconUrlSet: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null title or copy is skipped, which leaves the variable null so the check below
        // reports it as missing.
        0 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _title = reader.nextString() }
        1 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _copy = reader.nextString() }
        2 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _iconUrl = reader.nextString() }
          _iconUrlSet = 1
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Builds one message that names every missing required key. An item holding only icon_url
    // throws a NullPointerException naming both title and copy.
    var _missingProperties: StringBuilder? = null
    if (_title == null) {
      _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "title")
    }
    if (_copy == null) {
      _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "copy")
    }
    if (_missingProperties != null) {
      throw NullPointerException(_missingProperties.toString())
    } else {
      // Built from the required values alone, so iconUrl starts at its default. The copy below
      // then overrides it only when the key was present.
      val _result = TapAndZipInitialBenefitsItemContentModel(
          title = _title ?: throw NullPointerException(),
          copy = _copy ?: throw NullPointerException()
      )
      return _result.copy(iconUrl = if (_iconUrlSet == 0) _result.iconUrl else _iconUrl)
    }
  }
}
