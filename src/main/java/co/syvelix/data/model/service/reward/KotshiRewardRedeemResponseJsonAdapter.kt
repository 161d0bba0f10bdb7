/*
 * Converts a RewardRedeemResponse to and from a JSON object with seven keys. The feed sections
 * travel under "lists" through a Moshi list adapter, and the other six are plain scalars. fromJson
 * fills one local per key in any order and skips unknown keys. It then checks all seven together
 * and throws a NullPointerException naming every one still null before building the response.
 * toJson writes every key, so a written response always carries all seven.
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
class KotshiRewardRedeemResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RewardRedeemResponse>("KotshiJsonAdapter(RewardRedeemResponse)") {
	companion object {
		@JvmStatic
		private val options: JsonReader.Options = JsonReader.Options.of("lists", "balance", "collectable", "currency", "minimumCollection", "pretitle", "title")
	}

	override fun toJson(writer: JsonWriter, value: RewardRedeemResponse?) {
		if (value == null) {
			writer.nullValue()
		} else {
			writer.beginObject()
			writer.name("lists")
			rewardFeedSectionListAdapter.toJson(writer, value.feedSections)
			writer.name("balance")
			writer.value(value.balance)
			writer.name("collectable")
			writer.value(value.collectable)
			writer.name("currency")
			writer.value(value.currency)
			writer.name("minimumCollection")
			writer.value(value.minimumCollection)
			writer.name("pretitle")
			writer.value(value.pretitle)
			writer.name("title")
			writer.value(value.title)
			
			writer.endObject()
		}
	}

	override fun fromJson(reader: JsonReader): RewardRedeemResponse? {
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<RewardRedeemResponse>()
		}
		var _feedSections: List<RewardFeedSection>? = null
		var _balance: Double? = null
		var _collectable: Int? = null
		var _currency: String? = null
		var _minimumCollection: Int? = null
		var _pretitle: String? = null
		var _title: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// Unlike the scalar branches there is no null check here. A JSON null goes to
					// the list adapter, and a null result is reported as the missing feedSections.
					_feedSections = rewardFeedSectionListAdapter.fromJson(reader)
				}
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						// balance is read as a Double, so both 10 and 10.5 are accepted.
						// collectable and minimumCollection below need whole numbers that fit an
						// Int.
						_balance = reader.nextDouble()
					}
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_collectable = reader.nextInt()
					}
				}
				3 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_currency = reader.nextString()
					}
				}
				4 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_minimumCollection = reader.nextInt()
					}
				}
				5 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_pretitle = reader.nextString()
					}
				}
				6 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_title = reader.nextString()
					}
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// With an empty object all seven names end up in the message, in the order checked:
		// feedSections, balance, collectable, currency, minimumCollection, pretitle, title.
		var paramError: java.lang.StringBuilder? = null
		if (_feedSections == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "feedSections")
		}
		if (_balance == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "balance")
		}
		if (_collectable == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "collectable")
		}
		if (_currency == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "currency")
		}
		if (_minimumCollection == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "minimumCollection")
		}
		if (_pretitle == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "pretitle")
		}
		if (_title == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "title")
		}
		if (paramError != null) {
			throw java.lang.NullPointerException(paramError.toString())
		}
		// These non-null assertions cannot fail here, because any null would have thrown above.
		return RewardRedeemResponse(feedSections = _feedSections!!, balance = _balance!!, collectable = _collectable!!, currency = _currency!!, minimumCollection = _minimumCollection!!, pretitle = _pretitle!!, title = _title!!)
	}

	/**
	 * Property initializers run in the constructor, so this adapter exists before either method is
	 * called.
	 */
	private val rewardFeedSectionListAdapter: JsonAdapter<List<RewardFeedSection>> =
		moshi.adapter<List<RewardFeedSection>>(Types.newParameterizedType(List::class.java, RewardFeedSection::class.java))
}
