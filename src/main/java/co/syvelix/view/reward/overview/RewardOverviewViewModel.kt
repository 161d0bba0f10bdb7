/*
 * Builds the three sections of a rewards screen (balance, how-to-earn feed and recent activity) by
 * subscribing to reward repository streams during construction. Each stream's Result is mapped
 * into section view data and pushed into a BehaviorRelay, which keeps the latest value for the
 * view. Subjects carry UI events back in: feed clicks become a Uri plus a flag that is true only
 * for web links. refreshAfterRedeem waits, refreshes the balance, refreshes the wallet after a
 * later successful balance, and resubscribes the feed and activity sections.
 */
package co.syvelix.view.reward.overview

import android.net.Uri
import android.webkit.URLUtil

import androidx.core.net.toUri

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.reward.RewardActivity
import co.syvelix.data.model.service.reward.RewardActivityResponse
import co.syvelix.data.model.service.reward.RewardBalance
import co.syvelix.data.model.service.reward.RewardFeedResponse
import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.ZipLogger
import co.syvelix.util.get
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.toDollarString
import co.syvelix.view.deeplink.isZipDeeplink
import co.syvelix.view.reward.activities.RewardActivityItem
import co.syvelix.view.reward.overview.activity.RewardActivitySectionViewData
import co.syvelix.view.reward.overview.balance.RewardBalanceSectionViewData
import co.syvelix.view.reward.overview.feed.RewardFeedSectionViewData

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ViewModel for Reward home screen and handles the following content:
 * - Balance Section
 * - Activity Feed Section
 * - Activity History Section
 */
class RewardOverviewViewModel(private val rewardRepository: RewardRepository, private val walletRepository: WalletRepository) :
    DisposableContextViewModel(),
    ZipLogger {

    val launchRedeemSubject = PublishSubject.create<Unit>()
    /**
     * Holds the latest balance section, so a view that subscribes after the first load still gets
     * the current state, including LOADING during refreshes.
     */
    val balanceSectionViewDataRelay = BehaviorRelay.create<RewardBalanceSectionViewData>()
    /**
     * Set to true the first time a redeemable balance is mapped and never reset, so only the first
     * redeemable emission reports false.
     */
    private var hasPlayedRedeemReadyAnimation = false

    /**
     * For example, a balance with collectable 5 is redeemable, so progress is forced to 100
     * whatever rewardBalance.progress says; a collectable of 0 keeps the repository's progress
     * value.
     */
    private val balanceSectionViewDataMapper: (Result<RewardBalance>) -> RewardBalanceSectionViewData = { result ->
        if (result.isSuccess) {
            val rewardBalance = result.get()
            val isRedeemable = rewardBalance.collectable > 0
            // Read before the flag is updated, so the view data reports whether the animation had
            // already played before this emission.
            val previousHasPlayedRedeemReadyAnimation = hasPlayedRedeemReadyAnimation

            if (isRedeemable) {
                hasPlayedRedeemReadyAnimation = true
            }

            RewardBalanceSectionViewData(
                viewState = ViewState.CONTENT,
                progressPercentage = if (isRedeemable) 100 else rewardBalance.progress,
                titleStart = generateBalanceAnimStartString(rewardBalance.balance),
                titleEnd = rewardBalance.balance.toDollarString(),
                subtitle = rewardBalance.title,
                minimumCollectionText = rewardBalance.minimumCollection.toDollarString(),
                eligibleToRedeem = isRedeemable,
                hasPlayedRedeemReadyAnimation = previousHasPlayedRedeemReadyAnimation
            )
        } else {
            RewardBalanceSectionViewData(viewState = ViewState.ERROR_STATE, exception = result.exceptionOrNull())
        }
    }

    val feedItemClickSubject = PublishSubject.create<String>()
    val feedSectionViewDataRelay = BehaviorRelay.create<RewardFeedSectionViewData>()

    private val feedSectionViewDataMapper: (Result<RewardFeedResponse>) -> RewardFeedSectionViewData = { result ->
        if (result.isSuccess) {
            // A missing section and a section with no feeds both map to EMPTY_STATE; otherwise
            // every feed is passed on, and hasMore is true from four feeds upward.
            val feedSection = result.get().getHowToEarnFeedSection()
            if (feedSection == null || feedSection.getFeeds().isEmpty()) {
                RewardFeedSectionViewData(viewState = ViewState.EMPTY_STATE)
            } else {
                RewardFeedSectionViewData(
                    viewState = ViewState.CONTENT,
                    feeds = feedSection.getFeeds(),
                    hasMore = feedSection.getFeeds().size > 3
                )
            }
        } else {
            RewardFeedSectionViewData(viewState = ViewState.ERROR_STATE, exception = result.exceptionOrNull())
        }
    }

    /**
     * Turns a clicked feed link into a target. A link that starts with a reward web prefix,
     * matched case-insensitively, has that prefix removed everywhere, and what remains must be an
     * http or https URL. Otherwise the link is parsed and kept only if isZipDeeplink accepts it. A
     * web link wins over a deep link. If neither applies, the result is Uri.EMPTY, which
     * feedItemDeeplinkEvent filters out.
     */
    private val feedItemDeeplinkMapper: (String) -> Pair<Uri, Boolean> = { deeplink ->
        val localDeeplink = REWARD_WEB_LINK_PREFIXES.firstOrNull { prefix -> deeplink.startsWith(prefix = prefix, ignoreCase = true) }

        val webLink = if (localDeeplink != null) {
            deeplink.replace(localDeeplink, "", ignoreCase = true).takeIf { URLUtil.isNetworkUrl(it) }?.toUri()
        } else {
            null
        }
        val dynamicDeeplink = try {
            // Parsing failures are caught and treated as no deep link, so a malformed feed link
            // never reaches the subscriber as an error.
            deeplink.toUri().takeIf { it.isZipDeeplink() }
        } catch (e: java.lang.Exception) {
            null
        }
        when {
            webLink != null -> Pair(webLink, true)
            dynamicDeeplink != null -> Pair(dynamicDeeplink, false)
            else -> Pair(Uri.EMPTY, false)
        }
    }

    val launchActivityDetailSubject = PublishSubject.create<Unit>()

    val activitySectionViewDataRelay = BehaviorRelay.create<RewardActivitySectionViewData>()

    private val activitySectionViewDataMapper: (Result<RewardActivityResponse>) -> RewardActivitySectionViewData = { result ->
        if (result.isSuccess) {
            // hasMore below compares against the full list, so for example five activities show
            // three items with hasMore true.
            val allActivities = result.get().flattenActivities
            // Only the first three activities are mapped, so a null title, subtitle or balance
            // throws only when it is in one of them.
            val mappedActivities = allActivities.take(3)
                .map { activity -> activityItemMapper(activity) }

            // The state is CONTENT when at least one activity was mapped, and EMPTY_STATE when the
            // response has none.
            RewardActivitySectionViewData(
                viewState = result.map { if (mappedActivities.isNotEmpty()) ViewState.CONTENT else ViewState.EMPTY_STATE }.getOrNull()
                    ?: ViewState.EMPTY_STATE,
                activities = mappedActivities,
                rawActivityResponse = result.get(),
                hasMore = allActivities.size > 3
            )
        } else {
            RewardActivitySectionViewData(viewState = ViewState.ERROR_STATE, exception = result.exceptionOrNull())
        }
    }

    /**
     * A "+" is prefixed only for a strictly positive balance, so 2.5 gets "+" before its dollar
     * string while 0 and negatives get none.
     */
    private val activityItemMapper: (RewardActivity) -> RewardActivityItem = { rewardActivity ->
        RewardActivityItem(
            iconImageUrl = rewardActivity.foregroundImageUrl,
            title = rewardActivity.title!!,
            subtitle = rewardActivity.subtitle!!,
            balanceText = (if (rewardActivity.balance!! > 0) "+" else "") + rewardActivity.balance.toDollarString(),
            iconSizeDimen = R.dimen.rewardsOverviewActivitySectionIconHeight,
            containerHeightDimen = R.dimen.rewardsOverviewActivitySectionItemHeight
        )
    }

    /**
     * All three sections start loading as soon as the view model is created, so the relays are
     * filled before a view observes them.
     */
    init {
        fetchBalanceSectionViewData()
        fetchFeedSectionViewData()
        fetchActivitySectionViewData()
    }

    /**
     * Runs on the IO dispatcher so the one-second delay does not block the caller.
     */
    fun refreshAfterRedeem() {
        GlobalScope.launch(context = Dispatchers.IO) {
            // Wait 1s before reloading
            delay(1000)

            // The wallet subscription is set up before refreshBalance is called so the refreshed
            // balance is not missed. skip(1) drops the first emission after subscribing, the
            // filter waits for a successful balance, and take(1) makes the wallet refresh happen
            // at most once per call.
            rewardRepository.balance.skip(1)
                .filter { it.isSuccess }
                .take(1)
                .compositeSubscribe("reward_overview_wallet") {
                    walletRepository.refresh()
                }

            refreshBalance()
            // Resubscribing emits LOADING first, so the feed and activity sections show loading
            // again while new data arrives.
            fetchFeedSectionViewData()
            fetchActivitySectionViewData()
        }
    }

    fun refreshBalance() {
        rewardRepository.refresh()
    }

    private fun fetchBalanceSectionViewData() {
        // Refresh events are merged into the same relay as LOADING states, so every refresh shows
        // loading until the next mapped balance arrives.
        rewardRepository.balance
            .map(balanceSectionViewDataMapper)
            .mergeWith(
                rewardRepository.balanceRefreshEvent
                    .map { RewardBalanceSectionViewData(viewState = ViewState.LOADING) }
            )
            .compositeSubscribe(identifier = "reward_overview_balance", observer = balanceSectionViewDataRelay)
    }

    /**
     * Generates a string for animating the balance updates. The string has the same length as the formatted balance.
     *
     * It achieves this by replacing each digit with one derived from its character code and position,
     * or '0' for the first digit, regardless of the decimal place.
     */
    private fun generateBalanceAnimStartString(balance: Double): String {
        // Worked example: if the formatted balance were "$12.50", the digits at positions 5, 4 and
        // 2 become 8, 2 and 8 ('0' is 48, (48-0)%10; '5' is 53, (53-1)%10; '2' is 50, (50-2)%10).
        // The leftmost digit becomes 0, giving "$08.28".
        val regex = "\\d".toRegex()
        return if (balance == 0.0) {
            // If the balance is 0, just replace all the digits
            balance.toDollarString().replace(regex, "0")
        } else {
            // If the balance is not 0, also string manipulate the digits
            try {
                val dollarStringArray = balance.toDollarString().toMutableList()
                // Keeps only the positions of digit characters, so the currency sign, separators
                // and decimal point stay unchanged.
                val digitIndices = dollarStringArray.mapIndexed { index, c -> if (c.isDigit()) index else -1 }
                    .filterNot { it == -1 }
                // Walking the digits from the right lets index count each digit's position from
                // the end.
                digitIndices.asReversed()
                    .forEachIndexed { index, i ->
                        val lastIndex = index == digitIndices.lastIndex
                        // The leftmost digit is the last one visited in reversed order, so it is
                        // always replaced by '0'.
                        val replacer = if (lastIndex) '0' else {
                            // Derive a digit from the character code shifted by the position from the end
                            ((dollarStringArray[i].toInt() - index) % 10)
                                .toString()
                                .first()
                        }
                        dollarStringArray[i] = replacer
                    }
                // Any exception turns into null, and the elvis operator then falls back to
                // replacing every digit with '0'.
                dollarStringArray.joinToString("")
            } catch (e: Exception) {
                null
            } ?: balance.toDollarString().replace(regex, "0")
        }
    }

    /**
     * A new mapped Observable is built on each access; all of them share feedItemClickSubject as
     * their source.
     */
    val feedItemDeeplinkEvent: Observable<Pair<Uri, Boolean>>
        get() = feedItemClickSubject.map(feedItemDeeplinkMapper)
            .filter { it.first != Uri.EMPTY }

    fun fetchFeedSectionViewData() {
        rewardRepository.feeds
            .map(feedSectionViewDataMapper)
            .startWith(RewardFeedSectionViewData(viewState = ViewState.LOADING))
            .compositeSubscribe(identifier = "reward_overview_feeds", observer = feedSectionViewDataRelay)
    }

    fun fetchActivitySectionViewData() {
        rewardRepository.getActivities()
            .map(activitySectionViewDataMapper)
            .startWith(RewardActivitySectionViewData(viewState = ViewState.LOADING))
            .compositeSubscribe(identifier = "reward_overview_activities", observer = activitySectionViewDataRelay)
    }
}

private const val IDENTIFIER_REWARD_ACTIVITIES = "reward_overview_activities"
private const val IDENTIFIER_REWARD_BALANCE = "reward_overview_balance"
private const val IDENTIFIER_REWARD_FEEDS = "reward_overview_feeds"
private const val IDENTIFIER_REWARD_REFRESH_WALLET = "reward_overview_wallet"

/**
 * Built once from app string resources, one prefix for each app scheme; the deeplink mapper uses
 * the first prefix that matches.
 */
private val REWARD_WEB_LINK_PREFIXES: List<String> = listOf(
    "${ZipApp.context.getString(R.string.deep_link_app_scheme)}://deeplink/rewards?web=",
    "${ZipApp.context.getString(R.string.deep_link_app_scheme_secondary)}://deeplink/rewards?web=",
)
