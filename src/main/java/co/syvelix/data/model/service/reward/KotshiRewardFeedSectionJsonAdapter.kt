/*
 * Reads and writes a RewardFeedSection as a JSON object with keys "title" and "entries", handing
 * the entries list to a Moshi list adapter. Reading takes keys in any order and ignores unknown
 * ones. It fails only after the whole object is consumed, if either value is still missing.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("RedundantVisibilityModifier", "unused", "UNUSED_VARIABLE", "USELESS_CAST")
class KotshiRewardFeedSectionJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RewardFeedSection>("KotshiJsonAdapter(RewardFeedSection)") {
	companion object {
		@JvmStatic
		private val options: JsonReader.Options = JsonReader.Options.of("title", "entries")
	}

	override fun toJson(writer: JsonWriter, value: RewardFeedSection?) {
		if (value == null) {
			writer.nullValue()
		} else {
			writer.beginObject()
			writer.name("title")
			writer.value(value.title)
			writer.name("entries")
			rewardFeedListAdapter.toJson(writer, value._feeds)
			
			writer.endObject()
		}
	}

	override fun fromJson(reader: JsonReader): RewardFeedSection? {
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<RewardFeedSection>()
		}
		var _title: String? = null
		var _feeds: List<RewardFeed>? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// An explicit null title is consumed but left unset, so it is reported as
					// missing below, just like an absent key.
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_title = reader.nextString()
					}
				}
				1 -> {
					_feeds = rewardFeedListAdapter.fromJson(reader)
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Both checks run before throwing, so an empty object gives one message naming "title" and
		// "_feeds"; the property name is used, not the JSON key.
		var paramError: java.lang.StringBuilder? = null
		if (_title == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "title")
		}
		if (_feeds == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "_feeds")
		}
		if (paramError != null) {
			throw java.lang.NullPointerException(paramError.toString())
		}
		return RewardFeedSection(title = _title!!, _feeds = _feeds!!)
	}

	private val rewardFeedListAdapter: JsonAdapter<List<RewardFeed>> =
		moshi.adapter<List<RewardFeed>>(Types.newParameterizedType(List::class.java, RewardFeed::class.java))
}
