/*
 * Shows a rewards page with balance, feed and activity sections, each drawn from its own relay on
 * the shared overview view model. onViewCreated subscribes to those relays for rendering. onStart
 * wires click streams that read the current section data through switchMap with take(1), then push
 * new fragments to parentChildNav or URIs to the deeplink handler. Empty-state action buttons push
 * a LOADING value into their relay before fetching again. Reward deeplinks from the dashboard view
 * model are held until the page is visible, and a page-view event records the visit state from the
 * first balance data.
 */
package co.syvelix.view.reward.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.EventType
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.clear
import co.syvelix.view.deeplink.containsRoute
import co.syvelix.view.deeplink.emptyRouteMessage
import co.syvelix.view.reward.activities.RewardsActivityFragment
import co.syvelix.view.reward.dashboard.DashboardRewardViewModel
import co.syvelix.view.reward.overview.activity.RewardActivitySectionViewData
import co.syvelix.view.reward.overview.feed.RewardFeedSectionViewData
import co.syvelix.view.reward.redeem.RewardsRedeemFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class RewardOverviewFragment
    : AbstractFragment(),
    RewardOverviewUI by RewardOverviewUIImpl() {

    // Resolved with the parent fragment as owner via requireParentFragment, so fragments under the
    // same parent reach the same instance.
    private val rewardOverviewViewModel by viewModel<RewardOverviewViewModel>(from = { requireParentFragment() })

    // Koin's sharedViewModel ties this to the host activity, which is how deeplinks reach this
    // page from outside it.
    private val dashboardRewardViewModel by sharedViewModel<DashboardRewardViewModel>()

    // Page views are logged by setupTracking instead, with a visit-state action attached.
    override val shouldTrackPageViews: Boolean = false
    override val shouldHideBottomBar: Boolean = true
    override val trackingPageName: String = "rewards"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(rewardOverviewViewModel) {
            // Each balance emission drives both the page-level render and the balance section,
            // which gets launchRedeemSubject to report redeem taps.
            lifecycleSubscribe(balanceSectionViewDataRelay) { viewData ->
                render(RewardOverviewPageViewData.fromViewData(viewData))
                balanceSectionUI.render(viewData, launchRedeemSubject)
            }
            lifecycleSubscribe(feedSectionViewDataRelay) { viewData ->
                feedSectionUI.render(viewData, feedItemClickSubject)
            }
            lifecycleSubscribe(activitySectionViewDataRelay) { viewData ->
                activitySectionUI.render(viewData, launchActivityDetailSubject)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubscribe(toolbar.navigationClicks()) {
            onActivityBackPressed()
        }

        subscribeBalanceSectionEvents()
        subscribeFeedSectionEvents()
        subscribeActivitySectionEvents()
        subscribeEmptyStateEvents()
        subscribeDeeplinkEvents()

        setupTracking()
    }

    private fun subscribeBalanceSectionEvents() = with(rewardOverviewViewModel) {
        // At tap time the latest balance data is read once, and only data marked eligibleToRedeem
        // opens the redeem page. If no data has arrived yet, the tap waits for the first value,
        // and a newer tap replaces that wait.
        lifecycleSubscribe(
            launchRedeemSubject
                .throttle()
                .switchMap { balanceSectionViewDataRelay.take(1) }
                .filter { it.eligibleToRedeem }
        ) {
            logEvent(
                page = trackingPageName,
                label = "Reedeem"
            )
            parentChildNav.fragmentSubject.onNext(RewardsRedeemFragment())
        }
    }

    private fun subscribeFeedSectionEvents() = with(rewardOverviewViewModel) {
        // Mapping the tap to a LOADING value and accepting it into the relay shows the loading
        // state before the refetch starts.
        lifecycleSubscribe(
            feedSectionUI.emptyStateTileUI.actionButton.throttleClicks()
                .map { RewardFeedSectionViewData(ViewState.LOADING) }
                .doOnNext(feedSectionViewDataRelay::accept)
        ) {
            fetchFeedSectionViewData()
        }

        lifecycleSubscribe(
            feedSectionUI.seeAllBtn.throttleClicks()
                .switchMap { feedSectionViewDataRelay.take(1) }
        ) { viewData ->
            logEvent(label = "How to earn tile", action = "See all")
            // The flag is flipped on the object taken from the relay and redrawn directly, because
            // nothing is emitted back into the relay.
            viewData.hasSeenAll = !viewData.hasSeenAll
            feedSectionUI.render(viewData, feedItemClickSubject)
        }

        // Each event is destructured into a URI and a flag that chooses between an in-app web page
        // and the deeplink handler.
        lifecycleSubscribe(feedItemDeeplinkEvent) { (deeplinkUrl, openExternally) ->
            logEvent(label = "How to earn tile", action = deeplinkUrl.toString())
            if (openExternally) {
                parentChildNav.fragmentSubject.onNext(
                    ZipBasicNativeWebFragment.getInstance(deeplinkUrl.toString())
                )
            } else {
                // A URI outside the reward route first leaves this page, and the deeplink is sent
                // 300 ms later. A reward route skips the back press and only waits.
                MainScope().launch {
                    if (!deeplinkUrl.containsRoute(Route.REWARD))
                        onActivityBackPressed()
                    delay(300)
                    nav.deepLinkHandlingSubject.onNext(deeplinkUrl)
                }
            }
        }
    }

    private fun subscribeActivitySectionEvents() = with(rewardOverviewViewModel) {
        lifecycleSubscribe(
            activitySectionUI.emptyStateTileUI.actionButton.throttleClicks()
                .map { RewardActivitySectionViewData(ViewState.LOADING) }
                .doOnNext(activitySectionViewDataRelay::accept)
        ) {
            fetchActivitySectionViewData()
        }

        // Both the see-all button and launchActivityDetailSubject open the activity page from the
        // current section data. Only CONTENT data passes, and such data must carry
        // rawActivityResponse, or the non-null assertion throws.
        lifecycleSubscribe(
            Observable
                .merge(
                    activitySectionUI.seeAllBtn.throttleClicks(),
                    launchActivityDetailSubject
                )
                .switchMap { activitySectionViewDataRelay.take(1) }
                .filter { it.viewState == ViewState.CONTENT }
                .map { it.rawActivityResponse!! }
        ) { data ->
            logEvent(label = "Rewards activity", action = "See all")
            parentChildNav.fragmentSubject.onNext(RewardsActivityFragment.getInstance(data))
        }
    }

    private fun subscribeEmptyStateEvents() {
        lifecycleSubscribe(
            emptyStateUI.actionButton.throttleClicks()
        ) {
            // The page-level empty state retries by reloading the balance only.
            rewardOverviewViewModel.refreshBalance()
        }
    }

    private fun subscribeDeeplinkEvents() {
        // Deeplinks wait until the page is visible, then the relay is cleared so they fire once
        val disposable = dashboardRewardViewModel.rewardDeeplinkRelay
            .filter { it != emptyRouteMessage }
            .delay { userVisibilityEvents.filter { it } }
            .doOnNext { dashboardRewardViewModel.rewardDeeplinkRelay.clear() }
        lifecycleSubscribe(disposable) { deeplinkMessage ->
            if (deeplinkMessage.uri.containsRoute(Route.REWARD_ACTIVITY))
                launchActivityDetailPage()
        }
    }

    private fun launchActivityDetailPage() {
        rewardOverviewViewModel.apply {
            // Waits for the first activity data that is not LOADING, so a deeplink arriving during
            // a fetch still resolves. It opens the detail page only on CONTENT, routed through
            // launchActivityDetailSubject and the merged stream above.
            compositeLifecycleSubscribe(
                activitySectionViewDataRelay
                    .filter { it.viewState != ViewState.LOADING }
                    .take(1),
                "launch-reward-activity-detail-page",
                Lifecycle.Event.ON_DESTROY
            ) { viewData ->
                if (viewData.viewState == ViewState.CONTENT) {
                    launchActivityDetailSubject.onNext(Unit)
                }
            }
        }
    }

    private fun setupTracking(): Disposable {

        // Only the first balance emission is used, so each onStart logs one page view.
        return lifecycleSubscribe(rewardOverviewViewModel.balanceSectionViewDataRelay.take(1)) { rewardVisitState ->

            val rewardVisitStateString = when {
                // Order matters: a user who has not seen onboarding is logged as first_time even
                // when eligible. Having seen it and being eligible gives can_redeem; having seen
                // it and not being eligible gives in_progress.
                UserPreferences.hasUserSeenRewardOnboarding.not() -> "first_time"
                rewardVisitState.eligibleToRedeem -> "can_redeem"
                else -> "in_progress"
            }

            logEvent(
                eventType = EventType.PAGE_VIEW,
                page = trackingPageName,
                action = rewardVisitStateString
            )
        }
    }
}
