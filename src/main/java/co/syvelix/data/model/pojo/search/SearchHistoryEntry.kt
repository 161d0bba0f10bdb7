/*
 * Pairs a SearchItemResult with a millisecond timestamp that defaults to construction time.
 */
package co.syvelix.data.model.pojo.search

import se.ansman.kotshi.JsonSerializable

@JsonSerializable
data class SearchHistoryEntry(
    val item: SearchItemResult,
    val time: Long = System.currentTimeMillis()
)
