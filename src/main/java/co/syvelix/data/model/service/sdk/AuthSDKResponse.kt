/*
 * Parcelable token response; Moshi maps snake_case keys like access_token onto its camelCase
 * properties.
 */
package co.syvelix.data.model.service.sdk

import android.os.Parcelable
import co.syvelix.di.GenericJsonParser
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthSDKResponse(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "expires_in") val expiresIn: Int,
    @Json(name = "token_type") val tokenType: String
) : Parcelable {
    /**
     * Turns this response back into JSON through the shared GenericJsonParser.
     */
    fun toJsonSerialized(): String = GenericJsonParser.toJson(this)
}
