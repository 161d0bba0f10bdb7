/*
 * Converts a RewardRedeemRequest to and from a JSON object holding an integer "consumerId" and a
 * string "requestId". Reading skips unknown keys and treats an explicit null like an absent key.
 * Both fields are required, so a missing one ends in a NullPointerException.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("RedundantVisibilityModifier", "unused", "UNUSED_VARIABLE", "USELESS_CAST")
class KotshiRewardRedeemRequestJsonAdapter : NamedJsonAdapter<RewardRedeemRequest>("KotshiJsonAdapter(RewardRedeemRequest)") {
	companion object {
		@JvmStatic
		private val options: JsonReader.Options = JsonReader.Options.of("consumerId", "requestId")
	}

	override fun toJson(writer: JsonWriter, value: RewardRedeemRequest?) {
		if (value == null) {
			writer.nullValue()
		} else {
			writer.beginObject()
			writer.name("consumerId")
			writer.value(value.consumerId)
			writer.name("requestId")
			writer.value(value.requestId)
			
			writer.endObject()
		}
	}

	override fun fromJson(reader: JsonReader): RewardRedeemRequest? {
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<RewardRedeemRequest>()
		}
		var _consumerId: Int? = null
		var _requestId: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						// nextInt throws rather than truncating when the number has a fractional
						// part, such as 1.5, or does not fit an Int.
						_consumerId = reader.nextInt()
					}
				}
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						_requestId = reader.nextString()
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
		// Both checks run before throwing, so {} yields one message naming consumerId and
		// requestId together.
		var paramError: java.lang.StringBuilder? = null
		if (_consumerId == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "consumerId")
		}
		if (_requestId == null) {
			paramError = KotshiUtils.appendNullableError(paramError, "requestId")
		}
		if (paramError != null) {
			throw java.lang.NullPointerException(paramError.toString())
		}
		return RewardRedeemRequest(consumerId = _consumerId!!, requestId = _requestId!!)
	}
}
