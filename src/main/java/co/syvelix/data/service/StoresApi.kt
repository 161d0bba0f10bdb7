/*
 * Turns a map's visible region into a store search. An extension on StoresApi derives a centre
 * point and a radius in metres from the far-left and near-right corners. It then calls the single
 * Retrofit GET, using those corners as the bounding box.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.StoresGeoResponse
import co.syvelix.view.map.D3
import co.syvelix.view.map.asD3

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion

import io.reactivex.Observable

import kotlin.math.atan2
import kotlin.math.roundToInt

import retrofit2.http.GET
import retrofit2.http.Query

interface StoresApi {
    /**
     * A null categoryId is left out of the query, and v2 defaults to true.
     */
    @GET("stores/api/map/search")
    fun getStoresForBoundingBox(
        @Query("size") size: Int,
        @Query("scale") scale: Int,
        @Query("bottom_right_lat") bottomRightLat: Double,
        @Query("bottom_right_lon") bottomRightLon: Double,
        @Query("top_left_lat") topLeftLat: Double,
        @Query("top_left_lon") topLeftLon: Double,
        @Query("origin_lat") originLat: Double,
        @Query("origin_lon") originLon: Double,
        @Query("category_id") categoryId: String?,
        @Query("v2") versionFlag: String = "true"
    ): Observable<ApiResult<StoresGeoResponse>>
}

fun StoresApi.getStoresForVisibleRegion(visibleRegion: VisibleRegion,
                                        currentLocation: LatLng? = null,
                                        categoryId: String? = null): Observable<ApiResult<StoresGeoResponse>> {

    // Keeps the current location only if its latitude and longitude lie between the two corners'
    // values; otherwise, or when null, the result is null.
    var centreLocation = currentLocation?.takeIf {
        it.latitude <= visibleRegion.farLeft.latitude &&
                it.latitude >= visibleRegion.nearRight.latitude &&
                it.longitude >= visibleRegion.farLeft.longitude &&
                it.longitude <= visibleRegion.nearRight.longitude
    }

    // Fallback centre: the corners' components are summed, and the sum's unit is converted back
    // with asLatLng.
    if (centreLocation == null) {
        val from = visibleRegion.farLeft.asD3
        val to = visibleRegion.nearRight.asD3
        val c = D3(from.x + to.x, from.y + to.y, from.z + to.z)

        centreLocation = c.unit.asLatLng
    }

    val fromDouble = visibleRegion.farLeft.asD3
    val toDouble = visibleRegion.nearRight.asD3

    // Angle between the two corners as vectors, from the length of their cross product and their dot product.
    val cross = D3(fromDouble.y * toDouble.z - fromDouble.z * toDouble.y,
            fromDouble.z * toDouble.x - fromDouble.x * toDouble.z,
            fromDouble.x * toDouble.y - fromDouble.y * toDouble.x)
    val dot = fromDouble.x * toDouble.x + fromDouble.y * toDouble.y + fromDouble.z * toDouble.z
    val angle = atan2(cross.length, dot)
    val earthRadius = 63728.0 * 100
    // earthRadius works out to 6,372,800, so angle times it is the corner-to-corner arc in metres.
    val distance = angle * earthRadius
    // Half the arc becomes the scale; for example, an angle of 0.001 gives 6372.8 and rounds to
    // 3186.
    val radiusInMeters = (distance / 2).roundToInt()

    // Sends size 50, with near-right as the bottom-right pair and far-left as the top-left pair.
    return getStoresForBoundingBox(50,
            radiusInMeters,
            visibleRegion.nearRight.latitude,
            visibleRegion.nearRight.longitude,
            visibleRegion.farLeft.latitude,
            visibleRegion.farLeft.longitude,
            centreLocation.latitude.toDouble(),
            centreLocation.longitude.toDouble(),
            categoryId = categoryId)
}
