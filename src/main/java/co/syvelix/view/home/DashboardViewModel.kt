/*
 * Holds the dashboard screen's event streams and gives the view the wallet and reward
 * repositories, which are injected through Koin. Its subjects carry status bar elevation, errors
 * with a retry trigger, and clicks on the three tile kinds; the view pushes into them and observes
 * them.
 */
package co.syvelix.view.home

import android.view.View

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.NoError
import co.syvelix.view.base.DisposableContextViewModel

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class DashboardViewModel : DisposableContextViewModel(), KoinComponent {

    val walletRepository: WalletRepository by inject()
    private val rewardsRepository: RewardRepository by inject()

    val elevateStatusBarSubject = PublishSubject.create<Boolean>()
    /**
     * Repeated equal values are dropped, so true, true, false reaches subscribers as true then
     * false.
     */
    val elevateStatusBarEvents: Observable<Boolean> = elevateStatusBarSubject.distinctUntilChanged()

    /**
     * Starts out holding NoError, so a new subscriber gets a value at once, before any failure has
     * been pushed.
     */
    val errors: BehaviorSubject<Throwable> = BehaviorSubject.createDefault(NoError)
    val retryClicks: PublishSubject<Unit> = PublishSubject.create<Unit>()

    val largeExternalTileClicks = PublishSubject.create<LargeExternalTile>()
    /**
     * Each click carries the tile together with an array of androidx view and string pairs.
     */
    val nativeTileClicks = PublishSubject.create<Pair<NativeTile, Array<androidx.core.util.Pair<View, String>>>>()
    val mediumTileClicks = PublishSubject.create<MediumTile>()

    fun getAccount(productType: ProductType): Account? {
        return try {
            // blockingFirst waits on the calling thread for the first emitted account. Any
            // exception turns into null, and that includes a stream that completes empty.
            walletRepository.visibleAccountForProduct(productType).blockingFirst()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Refreshes both repositories, the wallet first.
     */
    fun refreshRewardsRedeem() {
        walletRepository.refresh()
        rewardsRepository.refresh()
    }
}
