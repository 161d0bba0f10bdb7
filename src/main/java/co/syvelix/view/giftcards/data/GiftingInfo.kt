/*
 * Parcelable gifting details whose emptiness is tested against the EMPTY instance.
 */
package co.syvelix.view.giftcards.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GiftingInfo(
    val recipientInfo: String,
    val deliveryDate: String?
) : Parcelable {
    /**
     * Data class equality compares fields, so any instance with EMPTY's field values counts as
     * empty.
     */
    val isEmpty get() = this == EMPTY
    val notEmpty get() = this != EMPTY
    companion object {
        val EMPTY = GiftingInfo("", null)
    }
}
