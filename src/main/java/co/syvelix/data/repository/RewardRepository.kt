/*
 * Wraps the reward calls of RewardApi in data source managers. setupDataSources builds one manager
 * for each call and registers each one in dataSourceManagers under its response class name. The
 * public properties and methods then hand out each manager's data stream. The redeem and activity
 * calls first store their arguments in requestParams, and the manager's fetch lambda reads them
 * back by key.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.service.reward.RewardActivityResponse
import co.syvelix.data.model.service.reward.RewardBalance
import co.syvelix.data.model.service.reward.RewardFeedResponse
import co.syvelix.data.model.service.reward.RewardRedeemRequest
import co.syvelix.data.model.service.reward.RewardRedeemResponse
import co.syvelix.data.repository.base.BaseRepository2
import co.syvelix.data.repository.base.RemoteApiDataSourceManager
import co.syvelix.data.service.RewardApi

import io.reactivex.Observable

import java.util.UUID

class RewardRepository(private val rewardApi: RewardApi) : BaseRepository2() {

    private lateinit var balanceDSManager: RemoteApiDataSourceManager<RewardBalance>
    /**
     * Lazy, so the lateinit manager is first read on access; reading it before setupDataSources
     * has run throws.
     */
    val balance: Observable<Result<RewardBalance>> by lazy {
        balanceDSManager.data
    }
    val balanceRefreshEvent: Observable<Unit> by lazy {
        balanceDSManager.refreshRelay
    }

    private lateinit var feedDSManager: RemoteApiDataSourceManager<RewardFeedResponse>
    val feeds: Observable<Result<RewardFeedResponse>> by lazy {
        feedDSManager.data
    }

    private lateinit var activityDSManager: RemoteApiDataSourceManager<RewardActivityResponse>
    private lateinit var redeemDSManager: RemoteApiDataSourceManager<RewardRedeemResponse>

    override fun setupDataSources() {
        balanceDSManager = BaseRepository2.RepositoryHelper.createRemoteApiDataSourceManager {
            rewardApi.getBalance()
        }.also { dataSourceManagers[RewardBalance::class.java.simpleName] = it }

        feedDSManager = BaseRepository2.RepositoryHelper.createTransientRemoteApiDataSourceManager {
            rewardApi.getFeeds()
        }.also { dataSourceManagers[RewardFeedResponse::class.java.simpleName] = it }

        activityDSManager = BaseRepository2.RepositoryHelper.createTransientRemoteApiDataSourceManager {
            // The key must match the one getActivities writes into requestParams, or the cast to
            // Int fails.
            rewardApi.getActivities(this["ACTIVITIES_PAGINATION"] as Int)
        }.also { dataSourceManagers[RewardActivityResponse::class.java.simpleName] = it }

        redeemDSManager = BaseRepository2.RepositoryHelper.createTransientRemoteApiDataSourceManager {
            rewardApi.redeem(this["REWARD_REDEEM_REQUEST"] as RewardRedeemRequest)
        }.also { dataSourceManagers[RewardRedeemResponse::class.java.simpleName] = it }
    }

    /**
     * Only the balance is refreshed here; feeds, activities and redeem results are left alone.
     */
    override fun refresh() {
        balanceDSManager.refreshData()
    }

    fun redeem(consumerId: Int): Observable<Result<RewardRedeemResponse>> {
        // A new random reference id is made on each call, so two redeems for the same consumer
        // send different requests.
        val referenceId = UUID.randomUUID().toString()
        val redeemRequest = RewardRedeemRequest(consumerId, referenceId)

        // The params must be set before data is returned, because the redeem lambda in
        // setupDataSources reads them under this key.
        redeemDSManager.requestParams = (
            RemoteApiDataSourceManager.RemoteApiRequestParams("REWARD_REDEEM_REQUEST" to redeemRequest)
        )
        return redeemDSManager.data
    }

    fun getActivities(pagination: Int = 0): Observable<Result<RewardActivityResponse>> {
        // The page index becomes an item offset: page 0 gives 0, and page 2 gives 2 * 20 = 40.
        activityDSManager.requestParams = (
            RemoteApiDataSourceManager.RemoteApiRequestParams(
                "ACTIVITIES_PAGINATION" to pagination * REWARD_PAGINATION_LIMIT
            )
        )
        return activityDSManager.data
    }

    companion object {
        private const val REWARD_PAGINATION_LIMIT = 20
    }
}
