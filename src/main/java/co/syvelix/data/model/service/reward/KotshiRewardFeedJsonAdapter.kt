/*
 * Converts RewardFeed to and from a flat JSON object of five strings. toJson always writes all
 * five keys in a fixed order, with null properties as explicit JSON nulls. fromJson accepts the
 * keys in any order and skips unknown ones. Because no key is required and null values are
 * skipped, any object, even {}, yields a RewardFeed, and absent fields stay null.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRewardFeedJsonAdapter : NamedJsonAdapter<RewardFeed>("KotshiJsonAdapter(RewardFeed)") {
  override fun toJson(
    writer: JsonWriter,
    value: RewardFeed?
  ) {
    // A null value becomes a JSON null, which fromJson reads back as null.
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("bonusText")
    writer.value(value.bonusText)
    writer.name("deepLink")
    writer.value(value.deepLink)
    writer.name("foregroundImageUrl")
    writer.value(value.foregroundImageUrl)
    writer.name("subtitle")
    writer.value(value.subtitle)
    writer.name("title")
    writer.value(value.title)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RewardFeed? {
    // A top-level null is consumed and returned as null, before beginObject would reject it.
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Every local defaults to null, so a missing key and a null value give the same result.
    var bonusText: String? = null
    var deepLink: String? = null
    var foregroundImageUrl: String? = null
    var subtitle: String? = null
    var title: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiRewardFeedJsonAdapter.options)) {
        // A null is skipped instead of read, because nextString would throw on a null token.
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          bonusText = reader.nextString()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          deepLink = reader.nextString()
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          foregroundImageUrl = reader.nextString()
        }
        3 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          subtitle = reader.nextString()
        }
        4 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          title = reader.nextString()
        }
        -1 -> {
          // Skipping both the name and the value of an unknown key keeps the loop aligned on
          // name/value pairs.
          reader.skipName()
          reader.skipValue()
        }
        else -> {

        }
      }
    }
    // endObject consumes the closing brace, so the reader is left positioned after this object.
    reader.endObject()
    return RewardFeed(
        bonusText = bonusText,
        deepLink = deepLink,
        foregroundImageUrl = foregroundImageUrl,
        subtitle = subtitle,
        title = title
    )
  }

  /**
   * Each key's position here is the index that the when branches in fromJson test.
   */
  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "bonusText",
        "deepLink",
        "foregroundImageUrl",
        "subtitle",
        "title"
    )
  }
}
