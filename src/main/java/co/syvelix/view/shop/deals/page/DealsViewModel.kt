/*
 * Loads merchant deals page by page and turns them into list items for the deals screen.
 * fetchFirst resets paging, and fetchNext requests the next page while an atomic flag keeps only
 * one request running at a time. Each successful page is adapted and appended to a shared list,
 * which is re-emitted through dealsSubject. Only the first page's result sets viewStateSubject. A
 * failed later page is counted, and once its request finishes, the following page is fetched
 * automatically.
 */
package co.syvelix.view.shop.deals.page

import co.syvelix.data.model.pojo.deals.DealsItemModel
import co.syvelix.data.model.pojo.deals.DealsMessagingModel
import co.syvelix.data.model.pojo.deals.defaultDealsMessagingModel
import co.syvelix.data.model.pojo.vcn.Deal
import co.syvelix.data.model.pojo.vcn.MerchantDetails
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.repository.DealsRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.util.ZipLogger
import co.syvelix.util.santizeHtml
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.ViewState
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Failure limit for pages after the first; once it is reached, fetchNext does nothing.
 */
private const val MAX_DEALS_ERROR_COUNT = 3

class DealsViewModel : DisposableContextViewModel(), KoinComponent, ZipLogger {

    private val dealsRepository: DealsRepository by inject()
    private val staticRepository: StaticRepository by inject()

    val dealsSubject: BehaviorSubject<MutableList<DealsItemModel>> = BehaviorSubject.create()
    /**
     * Grows across pages, and dealsSubject emits this same list instance each time; fetchFirst
     * swaps in a new one.
     */
    private var deals: MutableList<DealsItemModel> = mutableListOf()

    private var isLoadingDeals = AtomicBoolean(false)
    /**
     * Set when a later page fails, so that doFinally starts the next fetch.
     */
    private var autoFetchNext = AtomicBoolean(false)

    var isLoadingSubject: PublishSubject<Boolean> = PublishSubject.create()
    var isBottomOfPage: PublishSubject<Boolean> = PublishSubject.create()
    val viewStateSubject: PublishSubject<DealsViewData> = PublishSubject.create()
    private var dealsPageNumber = 0
    private var pageErrorCount = 0
    var hasReachedLastPage = false
    /**
     * True only for page 1, which is the first request after the pre-increment in fetchNext.
     */
    private val shouldViewStateChange
        get() = dealsPageNumber <= 1
    private val hasReachedErrorLimit
        get() = pageErrorCount >= MAX_DEALS_ERROR_COUNT

    var dealsMessagingModel: DealsMessagingModel = defaultDealsMessagingModel

    /**
     * Replaces the default titles once the repository emits; adapt reads them for merchants with
     * several offers.
     */
    init {
        disposables += staticRepository.dealsTitles
            .withoutErrors()
            .subscribe { dealsMessagingModel = it }
    }

    fun fetchNext() {
        // Returns early when paging has ended, the failure limit is hit, or a request is in
        // flight; compareAndSet checks and claims the flag in one step.
        if (hasReachedLastPage || hasReachedErrorLimit ||
            !isLoadingDeals.compareAndSet(false, true)
        ) return
        isLoadingSubject.onNext(isLoadingDeals.get())
        // Because of the pre-increment, the first request after a reset asks for page 1.
        fetchDeals(++dealsPageNumber)
    }

    fun fetchFirst() {
        // Page restarts at 1; the last-page flag and error count are cleared.
        dealsPageNumber = 0
        hasReachedLastPage = false
        pageErrorCount = 0
        deals = mutableListOf()
        fetchNext()
    }

    private fun fetchDeals(page: Int) {
        dealsRepository.getDeals(page)
            .take(1)
            .doFinally {
                // The flag must be cleared before the auto-fetch below, or fetchNext would see a
                // request in flight and return.
                isLoadingDeals.set(false)
                isLoadingSubject.onNext(isLoadingDeals.get())
                // compareAndSet consumes the retry flag, so each failure triggers one follow-up;
                // that fetch asks for the next page number, not the failed one.
                if (autoFetchNext.compareAndSet(true, false)) {
                    fetchNext()
                }
            }.compositeSubscribe("fetchDealsDisposable") {
            when (it) {
                is ApiError -> {
                    val error = it.throwable
                    if (shouldViewStateChange) {
                        viewStateSubject.onNext(DealsViewData(ViewState.ERROR_STATE, error))
                    } else {
                        // Example: if pages 2, 3 and 4 fail in a row, the count reaches 3 and
                        // paging stops.
                        pageErrorCount += 1
                        autoFetchNext.set(true)
                    }
                }
                is ApiSuccess -> {
                    // Exceptions thrown while filtering or adapting are handled below in the same
                    // way as an API error.
                    try {
                        val merchantsWithDeals =
                            it.data.items.filter { it.offers.isNotEmpty() }

                        deals.addAll(merchantsWithDeals.mapNotNull {
                            adapt(it)
                        })
                        dealsSubject.onNext(deals)
                        isLoadingSubject.onNext(false)
                        // A page with no merchants holding offers is treated as the end of the
                        // list.
                        if (merchantsWithDeals.isEmpty()) {
                            hasReachedLastPage = true
                        }
                        if (shouldViewStateChange) {
                            if (merchantsWithDeals.isNotEmpty()) {
                                viewStateSubject.onNext(DealsViewData(ViewState.CONTENT))
                            } else {
                                viewStateSubject.onNext(DealsViewData(ViewState.EMPTY_STATE))
                            }
                        }
                        // Resetting here means only consecutive failures reach the limit.
                        pageErrorCount = 0
                    } catch (e: Throwable) {
                        if (shouldViewStateChange) {
                            viewStateSubject.onNext(DealsViewData(ViewState.ERROR_STATE, e))
                        } else {
                            pageErrorCount += 1
                            autoFetchNext.set(true)
                        }
                    }
                }
            }
        }
    }

    private fun adapt(merchant: MerchantDetails): DealsItemModel? {
        // Appended to the first profile image, so a path p becomes p?h=326&w=326; without a
        // profile image, imageUrl is null.
        val imageUpscaler = "?h=326&w=326"
        val imageUrl: String? = merchant.profileImages.firstOrNull()?.let { "$it$imageUpscaler" }
        val merchantLogoUrl = merchant.logoImages.firstOrNull()

        // Single offer: item built from the offer's own details
        if (merchant.offers.size == 1) {
            val offer: Deal? = merchant.offers.firstOrNull()
            // All four values must be present, or the merchant is dropped; these checks let the
            // non-null types below be used.
            return if (offer?.shortTitle != null && offer.title != null
                && offer.offerUrl != null && merchant.name != null
            ) {
                val offerTitleShort: String = offer.shortTitle.trim()
                val offerTitleLong: String = offer.title.santizeHtml().trim()
                val merchantUrl: String = offer.offerUrl
                val merchantName: String = merchant.name
                DealsItemModel(
                    offerTitleShort,
                    offerTitleLong,
                    merchantUrl,
                    merchantLogoUrl,
                    imageUrl,
                    merchantName
                )
            } else null
        }
        // Multiple offers: item built from the generic deals messaging titles
        else if (merchant.name != null && merchant.url != null) {
            // Uses the merchant's own url instead of an offer url, plus the shared titles from
            // dealsMessagingModel.
            return DealsItemModel(
                dealsMessagingModel.shortTitle,
                dealsMessagingModel.title,
                merchant.url,
                merchantLogoUrl,
                imageUrl,
                merchant.name
            )
        }
        // Reached when a merchant with several offers lacks a name or url.
        return null
    }
}
