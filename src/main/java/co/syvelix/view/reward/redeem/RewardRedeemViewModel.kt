/*
 * Serves the redeem screen with wallet accounts, the reward balance and the redeem call, and hands
 * each of these to the wallet or reward repository. getBalance also records the collectable amount
 * each time a balance result passes through. collectibleAmount therefore stays null until a
 * subscriber has received a result. A failed result sets it back to null.
 */
package co.syvelix.view.reward.redeem

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.reward.RewardBalance
import co.syvelix.data.model.service.reward.RewardRedeemResponse
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.ZipLogger
import co.syvelix.view.base.DisposableContextViewModel
import io.reactivex.Observable
import org.koin.standalone.KoinComponent

class RewardRedeemViewModel(
    private val walletRepository: WalletRepository,
    private val rewardsRepository: RewardRepository
) : DisposableContextViewModel(), KoinComponent, ZipLogger {

    var collectibleAmount: Double? = null

    fun fetchAccounts(): Observable<ApiResult<List<Account>>> {
        return walletRepository.visibleAccounts
    }

    fun refresh() {
        walletRepository.refresh()
        rewardsRepository.refresh()
    }

    fun getBalance(): Observable<Result<RewardBalance>> {
        return rewardsRepository.balance.doOnNext {
            collectibleAmount = it.getOrNull()?.collectable?.toDouble()
        }
    }

    /**
     * Redeems into the account identified by its consumerId.
     */
    fun redeem(account: Account): Observable<Result<RewardRedeemResponse>> {
        return rewardsRepository.redeem(account.consumerId)
    }
}
