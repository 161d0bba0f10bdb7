/*
 * Holds an optional QR code string, read from the JSON key qr_code.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Media(
    @Json(name = "qr_code") val qrCode: String? = null,
) : Parcelable
