/*
 * Declares two search calls. One fetches a raw body from a full URL given on each call; the other
 * posts a body and parses the reply into a GoogleResult.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface GoogleSearchApi {
    @GET
    fun getGoogleData(@Url url: String): Observable<ApiResult<ResponseBody>>

    @POST("/stores/api/v2/google")
    fun getGoogleResultsParsed(
        @Body body: RequestBody
    ): Observable<ApiResult<GoogleResult>>
}
