/*
 * Reads and writes TapAndZipTermsAndConditionsContentModel, which has five optional string fields
 * with snake_case keys. Parsing starts from the model's no-argument defaults and overrides only
 * what the JSON contains. A JSON null is ignored for every field except background_image_url,
 * where it is stored as null.
 */
package co.syvelix.data.model.pojo.tapandzip

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiTapAndZipTermsAndConditionsContentModelJsonAdapter :
    NamedJsonAdapter<TapAndZipTermsAndConditionsContentModel>("KotshiJsonAdapter(TapAndZipTermsAndConditionsContentModel)")
    {
  /**
   * Indices 0 to 4 follow this order. Index 4, button_label, feeds activateButtonLabel, so the
   * JSON key and the property name differ.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title",
      "copy",
      "clickable_copy",
      "background_image_url",
      "button_label")

  public override fun toJson(writer: JsonWriter,
      value: TapAndZipTermsAndConditionsContentModel?): Unit {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("title")
    writer.value(value.title)
    writer.name("copy")
    writer.value(value.copy)
    writer.name("clickable_copy")
    writer.value(value.clickableCopy)
    writer.name("background_image_url")
    writer.value(value.backgroundImageUrl)
    writer.name("button_label")
    // activateButtonLabel is written under button_label, so the same key reads it back in
    // fromJson.
    writer.value(value.activateButtonLabel)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): TapAndZipTermsAndConditionsContentModel? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()
    var _title: String? = null
    var _copy: String? = null
    var _clickableCopy: String? = null
    var _backgroundImageUrl: String? = null
    // Records whether background_image_url appeared, so an explicit null can replace the default.
    var _backgroundImageUrlSet: Int = 0
    var _activateButtonLabel: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null here is skipped, so the field keeps its default rather than becoming null.
        0 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _title = reader.nextString() }
        1 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _copy = reader.nextString() }
        2 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _clickableCopy = reader.nextString() }
        3 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _backgroundImageUrl = reader.nextString() }
          _backgroundImageUrlSet = 1
        }
        4 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _activateButtonLabel = reader.nextString() }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Defaults come from the no-argument constructor. With {"background_image_url": null},
    // backgroundImageUrl becomes null, but if the key is omitted it stays at its default.
    val _result = TapAndZipTermsAndConditionsContentModel()
    return _result.copy(
        title = _title ?: _result.title,
        copy = _copy ?: _result.copy,
        clickableCopy = _clickableCopy ?: _result.clickableCopy,
        backgroundImageUrl = if (_backgroundImageUrlSet == 0) _result.backgroundImageUrl else _backgroundImageUrl,
        activateButtonLabel = _activateButtonLabel ?: _result.activateButtonLabel
    )
  }
}
