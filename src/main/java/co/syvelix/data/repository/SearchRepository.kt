/*
 * Fetches Google and merchant search results and keeps a short history of URLs and search terms in
 * UserPreferences. Google results take two requests: the raw response from the formatted search
 * URL is wrapped in JSON and posted back to a parsing endpoint. Each history write drops
 * duplicates by label and caps the list. getSearchHistory then merges both lists into at most
 * three items.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.pojo.search.SearchHistoryEntry
import co.syvelix.data.model.pojo.search.SearchHistoryEntryWrapper
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.pojo.search.SearchItemResultType
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.data
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.service.GoogleResult
import co.syvelix.data.service.GoogleSearchApi
import co.syvelix.data.service.MerchantSearchApi
import co.syvelix.data.service.MerchantSearchResponse
import co.syvelix.util.logNonFatalException

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

class SearchRepository(
    private val googleSearchApi: GoogleSearchApi,
    private val merchantSearchApi: MerchantSearchApi,
    private val staticRepository: StaticRepository
) {

    fun getGoogleSearchResults(searchTerm: String): Observable<ApiResult<GoogleResult>> {
        // Only the first URL format emitted is used, because of take(1). A null or blank format is
        // logged and replaced by an empty URL.
        return staticRepository.googleSearchUrlFormat
            .map { searchUrlFormatResponse ->
                searchUrlFormatResponse.data
                    ?.ifBlank { null }
                    ?.replace("{keyword}", searchTerm)
                    ?: run {
                        logNonFatalException(
                            IllegalStateException(
                                "Google search url should never be null or empty"
                            )
                        )
                        ""
                    }
            }
            .take(1)
            .switchMap { googleSearchApi.getGoogleData(it) }
            .switchMap { googleResponse ->
                if (googleResponse is ApiSuccess) {
                    // The raw response text is placed under a data key, so the parsing endpoint
                    // receives one JSON object.
                    val jsonBody = RequestBody.create(
                        MediaType.parse("application/json"),
                        "{ \"data\" : ${googleResponse.data.string()} }"
                    )
                    googleSearchApi.getGoogleResultsParsed(jsonBody)
                } else {
                    // Any non-success Google response becomes a successful empty result, so
                    // callers see no error from it.
                    Observable.just(ApiSuccess(GoogleResult.EMPTY))
                }
            }
    }

    fun getShopsSearchData(searchTerm: String): Observable<ApiResult<MerchantSearchResponse>> {
        return merchantSearchApi.getMerchantSearchData(searchTerm)
    }

    fun saveSearchItem(item: SearchHistoryEntry, type: SearchHistoryType) {
        if (item.item.label.isBlank()) return

        val entries = when (type) {
            SearchHistoryType.URL_HISTORY -> UserPreferences.searchUrlHistory
            SearchHistoryType.SEARCH_TERM_HISTORY -> UserPreferences.searchTermHistory
        }
            ?.entries?.toMutableList()
                ?: mutableListOf()

        if (entries.size > 1) entries.sortBy { it.time }

        // Drops any older entry with the same label, keeps the two newest others and appends the
        // new item, so a stored list holds at most three. Example: with A, B, C stored by time,
        // saving B gives A, C, B.
        val newEntries = entries
            .filter { it.item.label != item.item.label }
            .takeLast(2)
            .toMutableList()
            .apply {
                add(item)
            }

        val entriesWrapper = SearchHistoryEntryWrapper(newEntries)

        when (type) {
            SearchHistoryType.URL_HISTORY -> UserPreferences.searchUrlHistory = entriesWrapper
            SearchHistoryType.SEARCH_TERM_HISTORY -> UserPreferences.searchTermHistory =
                entriesWrapper
        }
    }

    fun getSearchHistory(): MutableList<SearchItemResult>? {
        val itemsToDisplay = MAXIUM_SHOWN_ENTRIES
        val historicalItems = mutableListOf<SearchItemResult>()

        // URL history fills at most two of the three slots, and search terms take whatever is
        // left. Example: two URLs leave one slot for terms.
        var sortedUrlItems = UserPreferences.searchUrlHistory?.sortedItems(MAXIMUM_URL_ENTRIES)
        val remainingSlots = itemsToDisplay - (sortedUrlItems?.size ?: 0)
        val sortedSearchItems = UserPreferences.searchTermHistory?.sortedItems(remainingSlots)

        // Give unused search term slots back to URL history
        if ((sortedUrlItems?.size ?: 0) + (sortedSearchItems?.size ?: 0) < itemsToDisplay) {
            // Example: with three URLs stored and no terms, the first pass yields two URLs. That
            // total of two is below three, so the URLs are read again with 3 - 0 = 3 slots.
            val remainingUrlSlots = itemsToDisplay - (sortedSearchItems?.size ?: 0)
            sortedUrlItems = UserPreferences.searchUrlHistory?.sortedItems(remainingUrlSlots)
        }

        // Search terms come before URLs, and asReversed puts each list newest first.
        listOf(sortedSearchItems, sortedUrlItems).forEach { list ->
            list?.asReversed()?.let { sortedList ->
                historicalItems.addAll(sortedList.map { it.item })
            }
        }

        // An empty history returns null rather than an empty list.
        return historicalItems.map {
            SearchItemResult(it.label, it.value, SearchItemResultType.HISTORICAL)
        }.toMutableList().ifEmpty { null }
    }

    enum class SearchHistoryType {
        URL_HISTORY,

        SEARCH_TERM_HISTORY
    }
}

/**
 * Returns the newest number entries, still ordered from oldest to newest.
 */
internal fun SearchHistoryEntryWrapper.sortedItems(number: Int): List<SearchHistoryEntry> =
   entries.sortedBy { it.time }.takeLast(number)

/**
 * Cap on URL entries in the first pass of getSearchHistory.
 */
const val MAXIMUM_URL_ENTRIES = 2

/**
 * Largest number of items getSearchHistory returns.
 */
const val MAXIUM_SHOWN_ENTRIES = 3
