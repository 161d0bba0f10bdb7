/*
 * Converts RewardActivity to and from a flat JSON object with six keys: a numeric balance and five
 * strings. toJson writes every key in a fixed order, so a null property comes out as an explicit
 * JSON null. fromJson accepts the keys in any order, treats a null value and a missing key alike,
 * and skips unknown keys. No key is required, so even {} decodes to a RewardActivity whose
 * properties are all null.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRewardActivityJsonAdapter : NamedJsonAdapter<RewardActivity>("KotshiJsonAdapter(RewardActivity)") {
  override fun toJson(
    writer: JsonWriter,
    value: RewardActivity?
  ) {
    // A null value becomes a JSON null, not an empty object, which the null check in fromJson
    // reads back as null.
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("balance")
    writer.value(value.balance)
    writer.name("currency")
    writer.value(value.currency)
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

  override fun fromJson(reader: JsonReader): RewardActivity? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Every local starts as null, so any key that is absent or null leaves its property null.
    var balance: Double? = null
    var currency: String? = null
    var deepLink: String? = null
    var foregroundImageUrl: String? = null
    var subtitle: String? = null
    var title: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiRewardActivityJsonAdapter.options)) {
        // A null token is skipped rather than read, because nextDouble throws on null; balance
        // then stays null.
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          balance = reader.nextDouble()
        }
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          currency = reader.nextString()
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          deepLink = reader.nextString()
        }
        3 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          foregroundImageUrl = reader.nextString()
        }
        4 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          subtitle = reader.nextString()
        }
        5 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          title = reader.nextString()
        }
        -1 -> {
          // An unknown key needs both its name and its value skipped, or the next selectName would
          // land on a value instead of a name.
          reader.skipName()
          reader.skipValue()
        }
        else -> {

        }
      }
    }
    reader.endObject()
    return RewardActivity(
        balance = balance,
        currency = currency,
        deepLink = deepLink,
        foregroundImageUrl = foregroundImageUrl,
        subtitle = subtitle,
        title = title
    )
  }

  /**
   * The position of each key here is the index that selectName returns, so reordering this list
   * sends keys into the wrong variables.
   */
  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "balance",
        "currency",
        "deepLink",
        "foregroundImageUrl",
        "subtitle",
        "title"
    )
  }
}
