/*
 * Converts InfoDialogModel to and from JSON objects through Moshi. toJson writes all eight
 * properties under fixed names, or a JSON null when the model itself is null. fromJson matches
 * each name against the options table by index, keeps each value in a local, and sets a bit in a
 * mask for every optional field it meets. It then requires title and body, builds a model from
 * those two so the rest take their defaults, and overlays only the fields the mask marks as
 * present.
 */
package co.syvelix.view.common

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

// ktlint-disable max-line-length
/**
 * JSON Adapter for [InfoDialogModel]
 */
class KotshiInfoDialogModelJsonAdapter : NamedJsonAdapter<InfoDialogModel>("KotshiJsonAdapter(InfoDialogModel)") {
  companion object {
    /**
     * The position of each name here is the index selectName returns, so the order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("emoji","iconDrawable","title","body","clickableText","primaryButtonText","secondaryButtonText","trackingPageName")
  }


  /**
   * Null properties also go through writer.value, so whether they appear in the output follows the
   * writer's own null handling.
   */
  override fun toJson(writer: JsonWriter, value: InfoDialogModel?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("emoji")
    writer.value(value.emoji)
    writer.name("iconDrawable")
    writer.value(value.iconDrawable)
    writer.name("title")
    writer.value(value.title)
    writer.name("body")
    writer.value(value.body)
    writer.name("clickableText")
    writer.value(value.clickableText)
    writer.name("primaryButtonText")
    writer.value(value.primaryButtonText)
    writer.name("secondaryButtonText")
    writer.value(value.secondaryButtonText)
    writer.name("trackingPageName")
    writer.value(value.trackingPageName)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): InfoDialogModel? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var _Emoji: String? = null
    var _IconDrawable: Int? = null
    var _Title: String? = null
    var _Body: String? = null
    var _ClickableText: String? = null
    var _PrimaryButtonText: String? = null
    var _SecondaryButtonText: String? = null
    var _TrackingPageName: String? = null
    // Bits used are 0x1 emoji, 0x2 iconDrawable, 0x8 clickableText, 0x10 primaryButtonText, 0x20
    // secondaryButtonText and 0x40 trackingPageName.
    var _mask0 = 0

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is skipped but still sets the bit, so {"emoji":null} yields a
          // null emoji rather than the model's default.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _Emoji = reader.nextString()
          }
          _mask0 = _mask0 or 0x1
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _IconDrawable = reader.nextInt()
          }
          _mask0 = _mask0 or 0x2
        }
        // Title and body set no bit because they are required and checked once the object is read.
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _Title = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _Body = reader.nextString()
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _ClickableText = reader.nextString()
          }
          _mask0 = _mask0 or 0x8
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _PrimaryButtonText = reader.nextString()
          }
          _mask0 = _mask0 or 0x10
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _SecondaryButtonText = reader.nextString()
          }
          _mask0 = _mask0 or 0x20
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
          _TrackingPageName = reader.nextString()
          }
          _mask0 = _mask0 or 0x40
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returns -1 for names outside the options table, and both the name and its
          // value must be consumed before the loop reads the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Both checks run before throwing, so JSON missing title and body reports both names in one
    // message.
    var _errorBuilder: StringBuilder? = null
    if (_Title == null) {
      _errorBuilder = KotshiUtils.appendNullableError(_errorBuilder, "title")
    }
    if (_Body == null) {
      _errorBuilder = KotshiUtils.appendNullableError(_errorBuilder, "body")
    }
    if (_errorBuilder != null) {
      throw NullPointerException(_errorBuilder.toString())
    }
    // Fields absent from the JSON keep the model's default values
    val tmpResult = InfoDialogModel(
        title = _Title!!,
        body = _Body!!
    )
    // With mask 0x1 only, emoji comes from the JSON while the other five optional fields keep
    // tmpResult's defaults.
    return tmpResult.copy(
        emoji = if ((_mask0 and 0x1) == 0) tmpResult.emoji else _Emoji,
        iconDrawable = if ((_mask0 and 0x2) == 0) tmpResult.iconDrawable else _IconDrawable,
        clickableText = if ((_mask0 and 0x8) == 0) tmpResult.clickableText else _ClickableText,
        primaryButtonText = if ((_mask0 and 0x10) == 0) tmpResult.primaryButtonText else _PrimaryButtonText,
        secondaryButtonText = if ((_mask0 and 0x20) == 0) tmpResult.secondaryButtonText else _SecondaryButtonText,
        trackingPageName = if ((_mask0 and 0x40) == 0) tmpResult.trackingPageName else _TrackingPageName
    )
  }
}
