package co.syvelix.data.repository

import co.syvelix.data.model.pojo.search.SearchHistoryEntry
import co.syvelix.data.model.pojo.search.SearchHistoryEntryWrapper

/**
 * Keeps the newest `number` entries, oldest first; negative `number` throws.
 */
internal fun SearchHistoryEntryWrapper.sortedItems(number: Int): List<SearchHistoryEntry> =
   entries.sortedBy { it.time }.takeLast(number)

const val MAXIMUM_URL_ENTRIES = 2

const val MAXIUM_SHOWN_ENTRIES = 3
