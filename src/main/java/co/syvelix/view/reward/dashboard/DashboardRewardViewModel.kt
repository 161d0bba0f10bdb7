/*
 * Builds the dashboard reward balance card's view data from three sources: the reward balance, the
 * onboarding-seen flag and the remote preferences. One mapper turns them into a content, empty or
 * error state. Refresh events from the reward repository are merged in as loading or empty states.
 * The mapper writes a persisted flag recording whether the card was last shown, and both the error
 * path and the refresh handling read it, so their results depend on the previous emission.
 */
package co.syvelix.view.reward.dashboard

import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.data.model.service.reward.RewardBalance
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.util.get
import co.syvelix.util.mapApiResultToKotlinResult
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.toDollarString
import co.syvelix.view.deeplink.RouteMessage
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

class DashboardRewardViewModel(
    private val rewardRepository: RewardRepository,
    private val staticRepository: StaticRepository
) : DisposableContextViewModel() {

    /**
     * Decides the card state, and the order of the when branches matters: the error state is
     * reached only when a result failed and the card was visible the previous time.
     */
    private val balanceCardViewDataMapper: (Result<RewardBalance>, Boolean, Result<RemotePreferences>) -> DashboardRewardBalanceCardViewData =
        { balanceEither, hasSeenOnboarding, preferenceEither ->
            when {
                balanceEither.isSuccess && preferenceEither.isSuccess -> {
                    val balance = balanceEither.getOrDefault(RewardBalance.EMPTY)
                    val preferences = preferenceEither.get()
                    // For example, a non-empty balance with rewardEnabled false gives showCard
                    // false, so the card gets the empty state and is hidden rather than shown
                    // disabled.
                    val showCard = balance !=
                        RewardBalance.EMPTY && preferences.rewardEnabled
                    // Written on every pair of successful results, so that later failures and
                    // refresh events can tell whether the card was on screen.
                    UserPreferences.hasUserLastTimeSeenRewardBalanceCard = showCard
                    if (showCard) {
                        DashboardRewardBalanceCardViewData(
                            hasStarted = hasSeenOnboarding,
                            progressPercentage = balance.progress,
                            title = balance.balance.toDollarString(),
                            subtitle = balance.title,
                            readyToRedeem = balance.collectable > 0,
                            viewState = ViewState.CONTENT
                        )
                    } else {
                        DashboardRewardBalanceCardViewData(
                            viewState = ViewState.EMPTY_STATE
                        )
                    }
                }
                // A failure while the card was hidden the previous time stays silent as an empty
                // state instead of showing an error.
                !UserPreferences.hasUserLastTimeSeenRewardBalanceCard -> {
                    DashboardRewardBalanceCardViewData(
                        viewState = ViewState.EMPTY_STATE
                    )
                }
                else -> {
                    // The exception comes only from the balance result, so it is null when just
                    // the preferences failed.
                    DashboardRewardBalanceCardViewData(
                        viewState = ViewState.ERROR_STATE,
                        exception = balanceEither.exceptionOrNull()
                    )
                }
            }
        }

    /**
     * Holds the latest route message and replays it to each new subscriber.
     */
    val rewardDeeplinkRelay: BehaviorRelay<RouteMessage> = BehaviorRelay.create()

    /**
     * Each access builds a new chain; combineLatest emits only after all three sources have
     * emitted, then again whenever any one of them changes.
     */
    val balanceCardViewDataObservable: Observable<DashboardRewardBalanceCardViewData>
        get() = Observables.combineLatest(
            rewardRepository.balance,
            with(UserPreferences) {
                // Streams the onboarding flag, passing false and the property's own name to the
                // listener extension.
                UserPreferences::hasUserSeenRewardOnboarding.listener(
                    false,
                    UserPreferences::hasUserSeenRewardOnboarding.name
                )
            },
            staticRepository.preferences
        ).map { (balance, hasSeenOnboarding, preferences) ->
            balanceCardViewDataMapper(
                balance,
                hasSeenOnboarding,
                mapApiResultToKotlinResult(preferences)
            )
        }.mergeWith(
            rewardRepository.balanceRefreshEvent.map {
                // Only show the loading state if the card was visible last time
                if (UserPreferences.hasUserLastTimeSeenRewardBalanceCard) {
                    // Refresh events bypass combineLatest, so this loading state can appear
                    // without any of the three sources emitting.
                    DashboardRewardBalanceCardViewData(
                        viewState = ViewState.LOADING
                    )
                } else {
                    DashboardRewardBalanceCardViewData(
                        viewState = ViewState.EMPTY_STATE
                    )
                }
            }
        )
}
