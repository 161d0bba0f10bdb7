/*
 * Turns store-geo API results into a flat list of merchant–branch pairs, updating the map activity
 * on the way. On the main thread, a first side effect caches category icons, applies a deep-linked
 * category and shows or hides the store list; the map step flattens merchants; a last side effect
 * writes the result count. Each upstream item yields exactly one downstream item, with failures
 * carried as ApiError.
 */
package co.syvelix.view.map

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.Merchant
import co.syvelix.data.model.service.StoresGeoResponse
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class MerchantBranchTransformer(val activity: MapActivity) : ObservableTransformer<ApiResult<StoresGeoResponse>, ApiResult<List<Pair<Merchant, Merchant.Branch>>>> {
  override fun apply(upstream: Observable<ApiResult<StoresGeoResponse>>) =

      upstream
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(object : Consumer<ApiResult<StoresGeoResponse>> {
            override fun accept(result: ApiResult<StoresGeoResponse>) {
              if (result is ApiSuccess) {
                val (merchants, categories) = result.data
                with(activity.mapViewModel) {
                  // Icons are published once: after categoryIconsSubject holds a value, later
                  // responses leave the adapter's icons unchanged.
                  if (!this.categoryIconsSubject.hasValue()) {
                    activity.mapItemAdapter.categoryIcons = (categories.also(categoryIconsSubject::onNext))
                  }

                  // A deep-link category id is looked up in this response's categories; with no
                  // match nothing is selected.
                  this.mapDeeplinkOptions?.category?.let {
                    categories.firstOrNull { it1 -> it1.id == it }?.let {
                      this.selectCategory(it, false)
                    }
                  }
                }
                activity.showStoresList(merchants.isNotEmpty())
              } else {
                activity.showStoresList(false, true)
              }
            }
          })
          .map(object : io.reactivex.functions.Function<ApiResult<StoresGeoResponse>, ApiResult<List<Pair<Merchant, Merchant.Branch>>>> {
            override fun apply(result: ApiResult<StoresGeoResponse>): ApiResult<List<Pair<Merchant, Merchant.Branch>>> = when (result) {
              is ApiSuccess -> try {
                // One pair per branch: a merchant with two branches gives two pairs, one with none
                // gives none; an exception while flattening becomes ApiError.
                ApiSuccess(result.data.merchants.flatMap { merchant -> merchant.branches.map { branch -> merchant to branch } })
              } catch (e: Exception) {
                ApiError(e)
              }
              is ApiError -> ApiError(result.throwable)
            }
          })
          .doOnNext(object : Consumer<ApiResult<List<Pair<Merchant, Merchant.Branch>>>> {
            override fun accept(result: ApiResult<List<Pair<Merchant, Merchant.Branch>>>) {
              if (result is ApiSuccess) {
                result.data.size.let { resultSize ->
                  with(activity) {
                    val resultText = "$resultSize results"
                    // Drops the trailing s for exactly one result, so 1 shows "1 result" and 0
                    // shows "0 results"; scroll tracking is on only when results exist.
                    resultCountTv.text = if (resultSize == 1) resultText.dropLast(1) else resultText
                    shouldTrackScrollEvent = resultSize > 0
                  }
                }
              }
            }
          })

}
