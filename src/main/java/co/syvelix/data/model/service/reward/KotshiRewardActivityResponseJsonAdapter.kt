/*
 * Converts RewardActivityResponse to and from a JSON object whose one known key, lists, holds an
 * array of sections. The array goes through a list adapter taken from the Moshi instance at
 * construction, so each element is parsed by whatever adapter that Moshi holds for
 * RewardActivitySection. fromJson throws NullPointerException when lists is absent or decodes to
 * null.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRewardActivityResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RewardActivityResponse>("KotshiJsonAdapter(RewardActivityResponse)") {
  /**
   * Looked up once per adapter instance, so the Moshi instance must already be able to supply an
   * adapter for RewardActivitySection.
   */
  private val rewardActivitySectionListAdapter: JsonAdapter<List<RewardActivitySection>> = moshi.adapter(Types.newParameterizedType(List::class.java, RewardActivitySection::class.java))

  override fun toJson(
    writer: JsonWriter,
    value: RewardActivityResponse?
  ) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("lists")
    rewardActivitySectionListAdapter.toJson(writer, value.activitySections)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RewardActivityResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var activitySections: List<RewardActivitySection>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiRewardActivityResponseJsonAdapter.options)) {
        // The JSON key lists fills the property activitySections, so the two names must be kept
        // apart when either changes.
        0 -> activitySections = rewardActivitySectionListAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The error message names the property activitySections, not the JSON key lists.
    var errorBuilder : StringBuilder? = null
    if (activitySections == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "activitySections")
    }
    // Throwing here, before the constructor call, is what keeps the !! below from ever failing.
    errorBuilder?.let { throw NullPointerException(it.toString()) }
    return RewardActivityResponse(
        activitySections =  activitySections!!
     )
  }

  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "lists"
    )
  }
}
