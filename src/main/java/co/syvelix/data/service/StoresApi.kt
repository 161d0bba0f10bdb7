package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.StoresGeoResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface StoresApi {
    /**
     * The box is given by its bottom-right and top-left corners, with origin as a separate point;
     * v2 is sent as the string "true" unless overridden.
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
        @Query("category_id") categoryId: String,
        @Query("v2") versionFlag: String = "true"
    ): Observable<ApiResult<StoresGeoResponse>>
}
