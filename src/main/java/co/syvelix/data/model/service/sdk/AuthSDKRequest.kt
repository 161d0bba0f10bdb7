/*
 * Parcelable SDK authentication request; grantType defaults to "sdk_native", so callers supply
 * just the five other strings.
 */
package co.syvelix.data.model.service.sdk

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthSDKRequest(
    val grantType: String = "sdk_native",
    val clientSecret: String,
    val clientId: String,
    val appClientId: String,
    val appClientSecret: String,
    val scope: String
) : Parcelable
