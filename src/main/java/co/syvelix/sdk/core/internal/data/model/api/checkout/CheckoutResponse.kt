/*
 * Parcelable checkout result that holds an id, a status, the order and an optional media part.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CheckoutResponse(
    val id: String,
    val media: Media?,
    val status: String,
    val order: Order
) : Parcelable
