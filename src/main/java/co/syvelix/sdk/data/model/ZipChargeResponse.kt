/*
 * Parcelable data holder whose five fields are all nullable, so any may be absent.
 */
package co.syvelix.sdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ZipChargeResponse(
    val id: String?,
    val status: String?,
    val created: Int?,
    val orderId: String?,
    val reference: String?,
) : Parcelable
