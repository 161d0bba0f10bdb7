/*
 * Shows the search screen's content before the user types. When both the shop carousel repository
 * and the category repository have emitted, it builds a list of sections and submits it to a
 * SearchResultAdapter: a learn-more banner or the search history, then optionally suggested
 * stores, then categories. Taps on adapter items come back through PublishSubjects that are
 * subscribed in onStart; each one logs an event and pushes a URL or query into the parent's
 * ShopsWebViewModel. The last built list is kept so the banner can be removed later without
 * rebuilding.
 */
package co.syvelix.view.shop.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.data.repository.SearchRepository
import co.syvelix.di.KoinName
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.shop.ShopContainerFragment
import co.syvelix.view.shop.browser.ShopsWebViewModel
import co.syvelix.view.shop.search.adapter.SearchItemBrowseCategories
import co.syvelix.view.shop.search.adapter.SearchItemListSection
import co.syvelix.view.shop.search.adapter.SearchItemSection
import co.syvelix.view.shop.search.adapter.SearchItemStores
import co.syvelix.view.shop.search.adapter.SearchLearnMoreSection
import co.syvelix.view.shop.search.adapter.SearchResultAdapter
import co.syvelix.view.shop.search.adapter.SectionAction
import co.syvelix.view.shop.shopFaqUrl
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.jakewharton.rxbinding3.core.scrollChangeEvents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.inputMethodManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchPageBeforeTypingFragment : AbstractFragment(),
    SearchPageBeforeTypingUi by SearchPageBeforeTypingFragmentImpl() {
    override val shouldHideBottomBar = true
    override val trackingPageName: String
        get() = "shop_search"
    private val shopsCarouselSectionRepository: ContentfulRepository<CarouselSection<ShopItemCarouselTile>> by inject(
        KoinName.EXPLORE_SHOPS_CAROUSEL_SECTION.name
    )
    private val categoryRepository: ContentfulRepository<ContentfulCategory> by inject(
        KoinName.EXPLORE_SEARCH_CATEGORY.name
    )

    /**
     * Both view models are scoped to the parent fragment, so their state is shared with it;
     * requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val vcnWebViewModel: ShopsWebViewModel by viewModel(from = { requireParentFragment() })
    private val searchPageViewModel: SearchPageViewModel by viewModel(from = { requireParentFragment() })
    /**
     * Scoped to the activity under ShopContainerFragment's class name as key, so it is the same
     * instance any other screen gets with that key.
     */
    private val containerNav: NavigationViewModel by viewModel(
        ShopContainerFragment::class.java.name,
        from = {
            activity ?: throw IllegalStateException("Parent activity should not be null")
        }
    )
    private val searchRespository: SearchRepository by inject()
    /**
     * The cast only holds after onViewCreated has installed the adapter; reading this earlier
     * fails.
     */
    private val searchResultAdapter get() = containerRv.adapter as SearchResultAdapter

    /**
     * The subjects are fields so that the adapter (built in onViewCreated) and the subscribers
     * (added in onStart) share the same instances; a PublishSubject does not replay, so taps
     * emitted while nothing is subscribed are dropped.
     */
    private val storeItemClickSubject = PublishSubject.create<CarouselTile>()
    private val categoryItemClickSubjects = PublishSubject.create<ContentfulCategory>()
    private val listItemClickSubject = PublishSubject.create<SearchItemResult>()
    private val learnMoreSectionActionSubject = PublishSubject.create<SectionAction>()

    /**
     * Holds the list last submitted by the zip below; it stays empty until both repositories have
     * emitted, so dismissing the banner earlier submits an empty list.
     */
    private var beforeTypingSections: List<SearchItemSection> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerRv.adapter = SearchResultAdapter(
            storeItemClickSubject,
            categoryItemClickSubjects,
            listItemClickSubject,
            learnMoreActionSubject = learnMoreSectionActionSubject
        )

        val stores = shopsCarouselSectionRepository.broadcast
            .withoutErrors()
        val categories = categoryRepository.broadcast
            .withoutErrors()

        // Zip pairs the nth emission of each stream, so a second store emission waits for a second
        // category emission before the sections are rebuilt; each pair is then held for 400 ms.
        Observables
            .zip(stores, categories)
            .delay(400L, TimeUnit.MILLISECONDS)
            .lifecycleSubscribe {
                val (mayBeStores, categories) = it
                val sections: MutableList<SearchItemSection> = mutableListOf()
                // The top section is either the learn-more banner or the history list, never both;
                // showing the banner also records it as seen in the shared view model.
                val topSection = if (searchPageViewModel.shouldShowLearnMore()) {
                    searchPageViewModel.setSeenLearnMore()
                    SearchLearnMoreSection()
                } else {
                    // A null history becomes an empty list, which then makes
                    // shouldShowSuggestedStores true.
                    SearchItemListSection(
                        items = searchRespository.getSearchHistory() ?: arrayListOf(),
                        sectionTitle = requireContext().getString(
                            R.string.search_section_title_history
                        )
                    )
                }
                sections += topSection
                // For example, a history of three items hides suggested stores, while an empty
                // history or the banner shows them.
                if (topSection.shouldShowSuggestedStores()) {
                    sections += mayBeStores.map { SearchItemStores(it) }
                }
                // Categories are always added last, whatever the top section is.
                sections += SearchItemBrowseCategories(
                    categories,
                    sectionTitle = requireContext().getString(R.string.search_section_title_categories)
                )
                beforeTypingSections = sections
                searchResultAdapter.submitData(sections)
            }
    }

    /**
     * Only a history list with at least one item returns false; every other section type returns
     * true.
     */
    private fun SearchItemSection.shouldShowSuggestedStores(): Boolean {
        return when (this) {
            is SearchItemListSection -> {
                items.isNullOrEmpty()
            }
            else -> {
                true
            }
        }
    }

    override fun onStart() {
        super.onStart()

        storeItemClickSubject
            .throttle()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                logEvent(section = "Featured stores", value = it.internalName)
            }.lifecycleSubscribe {
                // A tile without a URL is still logged but causes no navigation.
                it.url?.let {
                    vcnWebViewModel.searchContentSubject.onNext(it)
                }
            }

        categoryItemClickSubjects
            .throttle()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                logEvent(section = "Category", value = it.name)
            }.lifecycleSubscribe {
                vcnWebViewModel.searchContentSubject.onNext(it.storesResultUrl)
            }

        listItemClickSubject
            .throttle()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                logEvent(section = "Pick up where you left off", value = it.value)
            }.lifecycleSubscribe {
                vcnWebViewModel.searchContentSubject.onNext(it.value)
            }

        // Hide keyboard on scroll
        scrollView
            .scrollChangeEvents()
            .map {
                // Together with distinctUntilChanged, only the change from the top to a scrolled
                // position emits true, so the keyboard is hidden once per scroll away from the
                // top, not on every scroll event; returning to the top emits false and does
                // nothing.
                it.scrollY > 0
            }.distinctUntilChanged().lifecycleSubscribe {
                if (it) {
                    view?.run {
                        context.inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }

        // Learn more events
        learnMoreSectionActionSubject.lifecycleSubscribe {
            // Both actions first mark the banner as dismissed and remove it from the list; only
            // CLICK_ACTION goes on to open the FAQ page.
            dismissLearnMoreSection()
            when (it) {
                SectionAction.CLICK_ACTION -> {
                    val fragment = ZipBasicNativeWebFragment.getInstance(
                        shopFaqUrl,
                        trackingPageName = trackingPageName,
                        trackingLabel = "shop_anywhere_FAQ"
                    )
                    // The keyboard is hidden before the FAQ fragment is pushed, so it is not left
                    // open over the new screen.
                    view?.let { view ->
                        view.context.inputMethodManager.hideSoftInputFromWindow(
                            view.windowToken,
                            0
                        )
                    }
                    // Navigation goes through the activity-scoped container view model rather than
                    // this fragment's own fragment manager.
                    containerNav.fragmentSubject.onNext(fragment)
                }
                SectionAction.CLOSE_ACTION -> {}
            }
        }
    }

    private fun dismissLearnMoreSection() {
        // List subtraction removes every SearchLearnMoreSection, in the form of the instances
        // filtered from beforeTypingSections. The field itself is not reassigned, so a later
        // dismissal filters the original list again and gives the same result.
        searchPageViewModel.setLearnMoreToDismissed()
        // Remove the learn more section from the shown sections
        val sections = beforeTypingSections.filterIsInstance<SearchLearnMoreSection>()
        searchResultAdapter.submitData(beforeTypingSections - sections)
    }

    /**
     * Left empty, so this fragment sends no page-view event of its own.
     */
    override fun logPageView() {
    }
}
