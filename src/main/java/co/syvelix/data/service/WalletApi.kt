/*
 * Retrofit endpoint that fetches the wallet overview as an Observable of ApiResult.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.Wallet

import io.reactivex.Observable

import retrofit2.http.GET

interface WalletApi {

    @GET(API_PATH_WALLET_OVERVIEW)
    fun getWalletOverview(): Observable<ApiResult<Wallet>>
}
