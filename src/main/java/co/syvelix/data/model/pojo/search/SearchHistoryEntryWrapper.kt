/*
 * Wraps the list of history entries in a single serializable JSON object.
 */
package co.syvelix.data.model.pojo.search

import se.ansman.kotshi.JsonSerializable

@JsonSerializable
data class SearchHistoryEntryWrapper(
    val entries: List<SearchHistoryEntry>,
)
