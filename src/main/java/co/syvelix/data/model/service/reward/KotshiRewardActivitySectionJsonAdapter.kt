/*
 * Converts RewardActivitySection to and from a JSON object holding a title string and an entries
 * array. Each entry goes through a list adapter taken from Moshi at construction, so every element
 * is parsed by the adapter Moshi holds for RewardActivity. After the object is read, fromJson
 * collects each absent required field into one message and throws a single NullPointerException.
 * For example, {"title":null} names both title and activities.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRewardActivitySectionJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RewardActivitySection>("KotshiJsonAdapter(RewardActivitySection)") {
  private val rewardActivityListAdapter: JsonAdapter<List<RewardActivity>> = moshi.adapter(Types.newParameterizedType(List::class.java, RewardActivity::class.java))

  override fun toJson(
    writer: JsonWriter,
    value: RewardActivitySection?
  ) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("title")
    writer.value(value.title)
    writer.name("entries")
    rewardActivityListAdapter.toJson(writer, value.activities)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RewardActivitySection? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var title: String? = null
    var activities: List<RewardActivity>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiRewardActivitySectionJsonAdapter.options)) {
        // A null title is skipped, which leaves it counted as missing and makes the check below
        // fail.
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          title = reader.nextString()
        }
        // The JSON key entries fills the property activities.
        1 -> activities = rewardActivityListAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The builder stays null while no field is missing, so no exception is built for valid input.
    var errorBuilder : StringBuilder? = null
    if (title == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "title")
    }
    if (activities == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "activities")
    }
    // Both fields are checked before this throw, so one error reports every missing field at once.
    errorBuilder?.let { throw NullPointerException(it.toString()) }
    return RewardActivitySection(
        title = title!!,
        activities =  activities!!
     )
  }

  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "entries"
    )
  }
}
