/*
 * Given the last-location result, fetches stores for a visible map region and, when a location is
 * known, stamps each branch with its distance from it. A failed location result becomes a null
 * location, which is passed to the API call and skips the distance step. The response passes
 * through MerchantBranchTransformer first, so for each item the count and list updates run before
 * distances are set.
 */
package co.syvelix.view.map

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.Merchant
import co.syvelix.data.service.getStoresForVisibleRegion
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.math.atan2

internal class MerchantVisibleRegionLocationFunction(
    private val query: VisibleRegionMerchantQuery,
    private val visibleRegion: VisibleRegion
) : Function<ApiResult<LatLng>, ObservableSource<ApiResult<List<Pair<Merchant, Merchant.Branch>>>>> {
  override fun apply(locationResult: ApiResult<LatLng>) =
      locationResult.let {
        val location: LatLng? = when (it) {
          is ApiSuccess -> it.data
          else -> null
        }

        query.activity.storesApi.getStoresForVisibleRegion(
            visibleRegion,
            location,
            query.activity.mapViewModel.selectedCategoryId
        )
            .compose(MerchantBranchTransformer(query.activity))
            .let {
              // Without a location the transformed stream is returned untouched and branch
              // distances stay as they were.
              if (location == null) it else {
                it.doOnNext {
                  if (it is ApiSuccess) {
                    it.data.forEach {
                      it.second.apply {
                        // The D3 built below is the cross product of the two points; atan2 of its
                        // length over their dot product yields the central angle, and the result
                        // is truncated to Int, e.g. an angle of 0.001 rad gives 6372 m.
                        val branchPoint = latLng.asD3
                        val locationPoint = location.asD3
                        // Angle between both points on the sphere, scaled by the earth's radius in metres
                        distance = (atan2(
                            D3(
                                branchPoint.y * locationPoint.z - branchPoint.z * locationPoint.y,
                                branchPoint.z * locationPoint.x - branchPoint.x * locationPoint.z,
                                branchPoint.x * locationPoint.y - branchPoint.y * locationPoint.x
                            ).length,
                            branchPoint.x * locationPoint.x + branchPoint.y * locationPoint.y + branchPoint.z * locationPoint.z
                        ) * 6.3728E06).toInt()
                      }
                    }
                  }
                }
              }
            }
      }
}
