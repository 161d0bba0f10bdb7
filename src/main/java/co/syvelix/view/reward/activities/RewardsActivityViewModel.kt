/*
 * Loads reward activity pages in order and publishes a growing list of section headers and
 * activity rows. fetchFirst resets paging state and clears the list before calling fetchNext,
 * which starts fetchActivities only when no load is running and more pages remain. Each result is
 * mapped, appended to the current list and advances the page. View-state subjects fire only for
 * the first page.
 */
package co.syvelix.view.reward.activities

import co.syvelix.data.model.service.reward.RewardActivityResponse
import co.syvelix.data.model.service.reward.RewardActivitySection
import co.syvelix.data.repository.RewardRepository
import co.syvelix.util.ZipLogger
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.toDollarString
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.standalone.KoinComponent

class RewardsActivityViewModel(
    private val rewardsRepository: RewardRepository
) : DisposableContextViewModel(), KoinComponent, ZipLogger {

    private var pageNumber = 0
    var preloadedFirstPageActivityItemResponse: RewardActivityResponse? = null

    val rewardsActivityItemsSubject: BehaviorSubject<List<IRewardsActivityItem>> =
        BehaviorSubject.create()
    var hasReachedLastPage = AtomicBoolean(false)
    var isLoadingPageActivities = AtomicBoolean(false)

    /**
     * True only before the first successful page, so content and error view states are signalled
     * for the first page alone, and errors on later pages are not published.
     */
    private val shouldViewStateChange
        get() = pageNumber < 1

    val contentViewStateSubject = PublishSubject.create<Unit>()
    val errorViewStatesubject = PublishSubject.create<Throwable>()
    val isLoadingPage = PublishSubject.create<Boolean>()
    val isBottomOfPageSubject = PublishSubject.create<Boolean>()
    var currentHeader: RewardActivityHeader? = null

    fun fetchFirst() {
        pageNumber = 0
        hasReachedLastPage.set(false)
        currentHeader = null
        rewardsActivityItemsSubject.onNext(emptyList())
        fetchNext()
    }

    fun fetchNext() {
        // compareAndSet lets only one caller start a load, and the flag is cleared in doFinally,
        // so a call made while a load is running does nothing.
        if (!hasReachedLastPage.get() && isLoadingPageActivities.compareAndSet(false, true)) {
            isLoadingPage.onNext(true)
            fetchActivities()
        }
    }

    private fun getPreloadedFirstPageActivityItemsObservable(): Observable<Result<RewardActivityResponse>>? {
        return preloadedFirstPageActivityItemResponse
            ?.takeIf { pageNumber == 0 }
            ?.let {
                Observable.just(Result.success(it))
            }
    }

    private fun fetchActivities() {
        val preloadedObservable = getPreloadedFirstPageActivityItemsObservable()

        // take(1) uses only the first emission. doFinally then clears the loading flag and hides
        // the page spinner after success, error or disposal.
        compositeSubscribe(
            (preloadedObservable ?: rewardsRepository.getActivities(pageNumber))
                .take(1)
                .doFinally {
                    isLoadingPageActivities.set(false)
                    isLoadingPage.onNext(false)
                },
            "fetchRewardsActivities"
        ) { result ->
            result.fold(
                {
                    val currentItems =
                        rewardsActivityItemsSubject.value ?: emptyList()

                    val newItems = result.getOrNull()?.activitySections
                        ?.run { mapSectionsToItems(this) }
                        ?: emptyList()

                    // A page with fewer than 20 items is the last one
                    val receivedCount = result.getOrNull()?.activitySections
                        ?.sumBy { it.activities.size }
                        ?: 0
                    // The count is taken before invalid activities are filtered out, so a page of
                    // 20 received items with 3 invalid ones still allows another fetch.
                    if (receivedCount < 20) {
                        hasReachedLastPage.set(true)
                    }

                    if (shouldViewStateChange) {
                        contentViewStateSubject.onNext(Unit)
                    }
                    rewardsActivityItemsSubject.onNext(currentItems + newItems)
                    // Incremented only on success, so after a failure the next fetchNext asks for
                    // the same page number again.
                    ++pageNumber
                },
                {
                    if (shouldViewStateChange) {
                        errorViewStatesubject.onNext(it)
                    }
                }
            )
        }
    }

    private fun mapSectionsToItems(sections: List<RewardActivitySection>): List<IRewardsActivityItem> {
        val sectionItems = mutableListOf<IRewardsActivityItem>()

        sections.forEach { section ->
            val itemHeader = RewardActivityHeader(section.title)
            // currentHeader is kept across pages and compared with equals, so a section whose
            // header matches the last one added gets no second header. fetchFirst clears it.
            if (itemHeader != currentHeader) {
                sectionItems.add(itemHeader)
                currentHeader = itemHeader
            }
            // Only activities passing isValidData reach the !! reads. A positive balance gets a
            // "+" before its dollar text, and zero or negative gets none.
            section.activities.filter { it.isValidData() }.map { activity ->
                RewardActivityItem(
                    iconImageUrl = activity.foregroundImageUrl,
                    title = activity.title!!,
                    subtitle = activity.subtitle!!,
                    balanceText = (activity.balance!!.takeIf { it > 0 }?.let { "+" } ?: "") +
                            activity.balance.toDollarString()

                )
            }.run {
                sectionItems.addAll(this)
            }
        }

        return sectionItems
    }
}
