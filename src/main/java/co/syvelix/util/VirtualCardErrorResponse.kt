/*
 * Moshi-mapped error body with title, status and detail read from JSON keys of the same names.
 */
package co.syvelix.util

import com.squareup.moshi.Json

@Deprecated("Not used anymore, because the api is returning detailed message which shouldn't be seen by customer.")
data class VirtualCardErrorResponse(@Json(name = "title") val title: String,
                                    @Json(name = "status") val status: Int,
                                    @Json(name = "detail") val detail: String)
