package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * @property pickup True if the item is to be picked up by the customer.
 * @property address The physical recipient address.
 * @property name The destination recipient name.
 * @property phone The destination recipient's phone number.
 * @property tracking Information on the shipment's progress through the shipping company.
 * */
@Parcelize
data class Shipping(
    val pickup: Boolean? = null,
    val address: Address? = null,
    val name: String? = null,
    val phone: String? = null,
    val tracking: Tracking? = null,
) : Parcelable
