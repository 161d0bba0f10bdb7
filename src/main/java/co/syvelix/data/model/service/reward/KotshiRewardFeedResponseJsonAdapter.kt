/*
 * Converts RewardFeedResponse to and from a JSON object whose one known key, lists, holds an array
 * of RewardFeedSection. A list adapter taken from Moshi at construction handles the array, so each
 * section is parsed by the adapter registered there. fromJson throws NullPointerException when
 * lists is absent or decodes to null.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRewardFeedResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RewardFeedResponse>("KotshiJsonAdapter(RewardFeedResponse)") {
  /**
   * Resolved once when the adapter is built, so Moshi must already be able to supply an adapter
   * for RewardFeedSection.
   */
  private val rewardFeedSectionListAdapter: JsonAdapter<List<RewardFeedSection>> = moshi.adapter(Types.newParameterizedType(List::class.java, RewardFeedSection::class.java))

  override fun toJson(
    writer: JsonWriter,
    value: RewardFeedResponse?
  ) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("lists")
    rewardFeedSectionListAdapter.toJson(writer, value.feedSections)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RewardFeedResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var feedSections: List<RewardFeedSection>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiRewardFeedResponseJsonAdapter.options)) {
        // The JSON key lists fills the property feedSections.
        0 -> feedSections = rewardFeedSectionListAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The error message uses the property name feedSections, not the JSON key lists.
    var errorBuilder : StringBuilder? = null
    if (feedSections == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "feedSections")
    }
    // This throw runs before the constructor call, so the !! that follows cannot fail.
    errorBuilder?.let { throw NullPointerException(it.toString()) }
    return RewardFeedResponse(
        feedSections =  feedSections!!
     )
  }

  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "lists"
    )
  }
}
