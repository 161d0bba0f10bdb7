/*
 * Fetches web-properties.json relative to the base URL and parses it into WebPropertiesResponse.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.WebPropertiesResponse

import io.reactivex.Observable

import retrofit2.http.GET

interface StaticApi {
    @GET("web-properties.json")
    fun getWebPropertiesResponse(): Observable<ApiResult<WebPropertiesResponse>>
}
