/*
 * Maps a visible map region to a merchant–branch query: for each emission of the view model's
 * last-location stream, it runs MerchantVisibleRegionLocationFunction, which fetches stores for
 * this region.
 */
package co.syvelix.view.map

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Merchant
import com.google.android.gms.maps.model.VisibleRegion
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class VisibleRegionMerchantQuery(val activity: MapActivity) : Function<VisibleRegion, ObservableSource<ApiResult<List<Pair<Merchant, Merchant.Branch>>>>> {
  override fun apply(visibleRegion: VisibleRegion)
      = activity.mapViewModel.lastLocation.flatMap(MerchantVisibleRegionLocationFunction(this, visibleRegion))
}
