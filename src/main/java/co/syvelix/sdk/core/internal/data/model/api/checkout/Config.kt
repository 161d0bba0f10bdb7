/*
 * Parcelable checkout settings: an optional redirect URI read from JSON key redirect_uri, plus a
 * capture flag defaulting to true.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Config(
    @Json(name = "redirect_uri") val redirectUri: String? = null,
    val capture: Boolean? = true
) : Parcelable
