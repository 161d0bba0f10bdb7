/*
 * Shows live search suggestions while the user types and turns a tapped suggestion into a search.
 * In onStart, text from the shared ShopsWebViewModel is shown at once with the last fetched
 * results. The text is then debounced and fetched from SearchRepository, and the combined answer
 * replaces the adapter's data. Taps in either section come back through two PublishSubjects, are
 * logged and are forwarded to searchContentSubject. SearchPageViewModel keeps the latest term and
 * results between keystrokes, and onDestroyView clears the results.
 */
package co.syvelix.view.shop.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.pojo.search.SearchItemResultType
import co.syvelix.data.model.service.getData
import co.syvelix.data.repository.SearchRepository
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.shop.browser.ShopsWebViewModel
import co.syvelix.view.shop.search.adapter.SearchItemDynamicStores
import co.syvelix.view.shop.search.adapter.SearchItemListSection
import co.syvelix.view.shop.search.adapter.SearchItemSection
import co.syvelix.view.shop.search.adapter.SearchResultAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Quiet time in milliseconds before a fetch starts. With keystrokes at 0, 100 and 250 ms, only the
 * 250 ms text is fetched, at 450 ms.
 */
private const val AUTOCOMPLETE_DEBOUNCE_DURATION = 200L

class SearchPageWhileTypingFragment : AbstractFragment(), SearchPageWhileTypingFragmentUI by SearchPageWhileTypingFragmentUIImpl() {

    override val shouldHideBottomBar = true

    private val searchRepository: SearchRepository by inject()

    /**
     * Each adapter built in onStart pushes tapped rows from the list section and from the stores
     * section into these.
     */
    private val listItemClickSubject: PublishSubject<SearchItemResult> = PublishSubject.create()
    private val suggestedStoresClickSubject: PublishSubject<SearchItemResult> = PublishSubject.create()

    /**
     * Both view models are scoped to the parent fragment, so the term, cached results and search
     * text are shared with it.
     */
    private val searchPageViewModel: SearchPageViewModel by viewModel(from = { requireParentFragment() })
    private val vcnWebViewModel : ShopsWebViewModel by viewModel(from = { requireParentFragment() })

    /**
     * Casts whatever adapter containerRv holds, so read it only after onStart has set a
     * SearchResultAdapter.
     */
    private val searchResultAdapter
        get() = containerRv.adapter as SearchResultAdapter  // TODO : get adapter in sub fragment instead?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(AnkoContext.create(requireContext(), this))
    }

    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()

        // build the RecyclerView Adapter
        containerRv.adapter = SearchResultAdapter(
            searchItemClickSubject = listItemClickSubject,
            dynamicStoresClickSubject = suggestedStoresClickSubject
        )


        // take(1) passes only the first initial text; later edits come from searchTextChanged.
        val mergedSearchObservable = Observable.merge(
            vcnWebViewModel.searchTextChanged,
            vcnWebViewModel.searchTextInitial.take(1))


        // When a user enters something on the search field - remove all recommendations.
        mergedSearchObservable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { latestSearchString ->
                val exactItemResult = SearchItemResult(latestSearchString, type = SearchItemResultType.EXACT)
                // Runs on every keystroke before the debounce, so the typed text shows at once as
                // the EXACT row above the last fetched results. For example, typing sho with
                // cached [a, b] shows [sho, a, b].
                val listData = mutableListOf(exactItemResult).also { it.addAll(searchPageViewModel.previousListResults) }
                val adapterData: List<SearchItemSection> = listOf(
                    SearchItemListSection(listData)
                )

                searchPageViewModel.latestSearchTerm = latestSearchString
                searchResultAdapter.submitData(adapterData, latestSearchString)
            }
            .debounce(AUTOCOMPLETE_DEBOUNCE_DURATION, TimeUnit.MILLISECONDS)
            .switchMap {term ->
                val listObservable = searchRepository.getGoogleSearchResults(term)
                // switchMap drops the pending fetch for an older term when a newer one arrives, so
                // late answers cannot overwrite the newer list.
                val suggestedObservable = searchRepository.getShopsSearchData(term)
                // Carries the term through zip. zip emits only after both repository observables
                // have emitted.
                val latestSearchTermObservable = Observable.just(term)
                Observables.zip(listObservable, suggestedObservable, latestSearchTermObservable)
            }
            .lifecycleSubscribe { (listData, suggestedStoresData, searchTerm) ->

                val processedListResult = searchPageViewModel.processSearchResults(listData.getData(), suggestedStoresData.getData())

                // Takes the processed list as well as the raw store data, so stores are chosen
                // against the list shown beside them.
                val processedSuggestedStores = searchPageViewModel.processSuggestedStores(suggestedStoresData.getData(), processedListResult, searchTerm)

                // Cached so the next keystroke can show these rows straight away.
                searchPageViewModel.previousListResults = processedListResult

                // Builds the EXACT row from the zipped term rather than latestSearchTerm, so it
                // matches these results. A null term gives an empty label.
                val fullListResults = arrayListOf<SearchItemResult>().also { finalList: ArrayList<SearchItemResult> ->
                    val exactResult = SearchItemResult(
                        label = searchTerm ?: "",
                        type = SearchItemResultType.EXACT)
                    finalList.add(exactResult)
                    finalList.addAll(processedListResult)
                }

                val adapterData: List<SearchItemSection> = listOf(
                    SearchItemListSection(fullListResults),
                    SearchItemDynamicStores(processedSuggestedStores, sectionTitle = "Suggested Stores")
                )

                searchResultAdapter.submitData(adapterData, searchTerm)
            }

        // handle list item clicks
        listItemClickSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                logEvent(
                    action = "shop_search",
                    section = "Search",
                    label = it.value
                )
            }
            .lifecycleSubscribe {
                // Both click streams end in this same shared subject.
                vcnWebViewModel.searchContentSubject.onNext(it.value)
            }


        // Same flow as list clicks; only the logged section differs.
        suggestedStoresClickSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                logEvent(
                    action = "shop_search",
                    section = "Suggested Stores",
                    label = it.value
                )
            }
            .lifecycleSubscribe {
                vcnWebViewModel.searchContentSubject.onNext(it.value)
            }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchPageViewModel.apply {
            // Cleared with the view so a later view starts without stale rows.
            previousListResults = ArrayList()
        }
    }
}
