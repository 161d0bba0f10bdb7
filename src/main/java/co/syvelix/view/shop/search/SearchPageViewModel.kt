/*
 * Holds search page state and turns Google and merchant search responses into capped lists of
 * display rows. processSearchResults places merchant rows, ranked by processMerchantResults, ahead
 * of Google rows. processSuggestedStores separately picks the top-scored merchants that are not
 * already shown. Learn-more visibility is read and written through UserPreferences, so it lasts
 * beyond this view model.
 */
package co.syvelix.view.shop.search

import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.pojo.search.SearchItemResultType
import co.syvelix.data.model.pojo.search.SearchItemResultType.GIFTCARDS
import co.syvelix.data.model.pojo.search.SearchItemResultType.GOOGLE
import co.syvelix.data.model.pojo.search.SearchItemResultType.NON_ZIP
import co.syvelix.data.model.pojo.search.SearchItemResultType.ZIP_MERCHANT
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.service.GoogleResult
import co.syvelix.data.service.MerchantSearchItem
import co.syvelix.data.service.MerchantSearchResponse
import co.syvelix.data.service.MerchantType
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.shop.browser.SearchState
import co.syvelix.view.shop.browser.SearchState.NOT_SEARCHING

class SearchPageViewModel : DisposableContextViewModel() {

    var latestSearchTerm: String? = null
    var previousListResults: List<SearchItemResult> = mutableListOf()
    var state: SearchState = NOT_SEARCHING

    fun processSearchResults(
        googleResult: GoogleResult?,
        merchantResult: MerchantSearchResponse?,
    ): List<SearchItemResult> {
        // A null response yields an empty list, so either source may be missing.
        val googleSearchItemResults = googleResult?.let { processGoogleResults(it) }.orEmpty()
        val merchantSearchItemResults = merchantResult?.let { processMerchantResults(it) }.orEmpty()

        val finalList = mutableListOf<SearchItemResult>()
        // Merchant rows come first and take at most 3 of the 4 slots, and Google fills the rest: 2
        // merchant rows leave room for 2 Google rows, and no merchants lets 4 Google rows in.
        finalList.addAll(merchantSearchItemResults.take(MAXIMUM_ZIP_RESULTS))

        finalList.addAll(googleSearchItemResults.take(MAXIMUM_RESULTS - finalList.size))
        return finalList
    }

    fun processSuggestedStores(
        merchantSearchResponse: MerchantSearchResponse?,
        excludeResults: List<SearchItemResult>,
        searchTerm: String?,
    ): List<SearchItemResult> {
        val listOfStuff = merchantSearchResponse?.let {
            val results = mutableListOf<Pair<Double, SearchItemResult>>()

            val allMerchantSearchItems = mutableListOf<MerchantSearchItem>()
            val merchantDocs = it.docs
            // Flattens the zip, non-zip and gift card lists into one pool, skipping any list that
            // is null.
            listOfNotNull(
                merchantDocs.zip,
                merchantDocs.nonzip,
                merchantDocs.giftcard,
            ).forEach { list -> allMerchantSearchItems.addAll(list) }

            val compare = searchTerm?.lowercase().orEmpty()
            val listOfResults = allMerchantSearchItems
                // Keep only items with images whose name doesn't contain the search term
                .filter { item ->
                    item.completeImages != null &&
                            !item.name.lowercase().contains(compare)
                }
                .toMutableList()
                .map { searchItem: MerchantSearchItem ->
                    val searchItemResultType = when (searchItem.type) {
                        MerchantType.ZIP -> SearchItemResultType.ZIP_MERCHANT
                        MerchantType.NON_ZIP -> SearchItemResultType.NON_ZIP
                        MerchantType.GIFTCARD -> SearchItemResultType.GIFTCARDS
                        else -> SearchItemResultType.NON_ZIP
                    }
                    // Pairs each row with its score so the pool can be ranked before the scores
                    // are dropped.
                    searchItem.score to searchItem.toSearchItem(searchItemResultType)
                }

            // add all suggested results
            results.addAll(listOfResults)

            if (results.size > 1) {
                // The sort is descending, so the take below keeps the highest scores first.
                results.sortByDescending { it.first }
            }
            // Rows already in excludeResults are removed after ranking, then at most 6 of the best
            // remaining rows are kept and the scores discarded.
            results.filter {
                !excludeResults.contains(it.second)
            }.take(SUGGESTED_STORES_MAXIMUM)
                .map { it.second }
        }.orEmpty()
        return listOfStuff
    }

    private fun processGoogleResults(googleResult: GoogleResult): List<SearchItemResult> =
        googleResult.searchResult.map { entry -> SearchItemResult(entry, entry, GOOGLE) }

    private fun processMerchantResults(merchantResult: MerchantSearchResponse): List<SearchItemResult> {
        val store = merchantResult.docs
        val listOfStuff = mutableListOf<Pair<Double, SearchItemResult>>()
        val finalResult = mutableListOf<SearchItemResult>()
        // Zip MERCHANT get zip merchants
        store.zip?.let { listOfStuff.addAll(it.map { store -> store.score to store.toSearchItem(ZIP_MERCHANT) }) }

        // Get non-zip merchants
        store.nonzip?.let { listOfStuff.addAll(it.map { store -> store.score to store.toSearchItem(NON_ZIP) }) }

        /// Get eGift cards
        store.giftcard?.let { listOfStuff.addAll(it.map { store -> store.score to store.toSearchItem(GIFTCARDS) }) }

        // Sorted ascending, so lastOrNull and takeLast below both reach the highest scores.
        if (listOfStuff.size > 1) {
            listOfStuff.sortBy { it.first }
        }

        // First picks the top-scoring row of each type present, in zip, non-zip, gift card order,
        // then fills up to 4 rows with the best of the rest, kept in ascending score order. For
        // example, zip 5 and 9 with non-zip 7 sort to zip5, nonzip7, zip9, which gives zip9,
        // nonzip7, then zip5.
        listOf(ZIP_MERCHANT, NON_ZIP, GIFTCARDS).forEach { type ->
            listOfStuff.lastOrNull { it.second.type == type }?.let { finalResult.add(it.second) }
        }
        finalResult.addAll(listOfStuff.filter { !finalResult.contains(it.second) }.takeLast(MAXIMUM_RESULTS - finalResult.size).map { it.second })
        return finalResult
    }

    private fun MerchantSearchItem.toSearchItem(
        searchItemResultType: SearchItemResultType,
    ): SearchItemResult =
        SearchItemResult(
            this.name,
            this.url,
            searchItemResultType,
            this.completeImages,
        )

    /**
     * Shows the prompt only while it has not been dismissed and has been seen fewer than 2 times,
     * that is for counts 0 and 1.
     */
    fun shouldShowLearnMore(): Boolean {
        // if the user hit dismiss learn more or saw it at least twice, don't show learn more
        return !UserPreferences.searchHasDismissedLearnMore &&
            UserPreferences.searchHasSeenLearnMoreCount < MAXIMUM_SEEN_LEARN_MORE
    }

    fun setLearnMoreToDismissed() {
        UserPreferences.searchHasDismissedLearnMore = true
    }

    /**
     * Adds one per call; after two calls shouldShowLearnMore returns false.
     */
    fun setSeenLearnMore() {
        UserPreferences.searchHasSeenLearnMoreCount += 1
    }
}
