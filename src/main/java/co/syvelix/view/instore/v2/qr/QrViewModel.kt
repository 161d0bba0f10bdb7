/*
 * Loads what a scanned QR code needs before checkout: the order behind the scanned URL and the
 * wallet's accounts, fetched together and returned as one pair.
 */
package co.syvelix.view.instore.v2.qr

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse
import co.syvelix.data.model.service.checkout.qr.QrOrderApi
import co.syvelix.data.model.service.wallet.AccountsV3Response
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.base.DisposableContextViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class QrViewModel : DisposableContextViewModel(), KoinComponent {

    val qrApi: QrOrderApi by inject()
    val walletRepository: WalletRepository by inject()

    fun callQrCheckout(url: String): Observable<Pair<ApiResult<QrCheckoutOrderResponse>, ApiResult<AccountsV3Response>>> {
        // zip emits only once both sources have produced an item, pairing them in order. take(1)
        // then completes after the first pair, so any later account emissions are ignored.
        return Observables.zip(
                qrApi.getQrCheckoutOrder(url),
                walletRepository.accountsV3
        ).take(1)

    }
}
