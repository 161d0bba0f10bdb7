/*
 * Holds a reward balance read from JSON, with a nullable raw progress value that is exposed as a
 * whole number. The companion offers a zeroed default and that default's JSON text.
 */
package co.syvelix.data.model.service.reward

import co.syvelix.di.GenericJsonParser
import com.squareup.moshi.Json

data class RewardBalance(
    val balance: Double,
    val collectable: Int,
    val currency: String,
    val minimumCollection: Int,
    val title: String,
    @Json(name = "progress")
    val _progress: Double?
) {
    /**
     * Missing progress reads as 0, and toInt truncates toward zero, so 42.9 gives 42.
     */
    val progress: Int
        get() = _progress?.toInt() ?: 0


    companion object {
        val EMPTY = RewardBalance(
            balance = 0.0,
            collectable = 0,
            currency = "",
            minimumCollection = 0,
            title = "",
            _progress = 0.0
        )
        /**
         * Lazy, so the JSON text is built on first read and the same string is reused afterwards.
         */
        val EMPTY_JSON_BODY: String by lazy { GenericJsonParser.toJson(EMPTY) }
    }
}
