package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * @property number Tracking number
 * @property uri Tracking uri
 * @property carrier Tracking carrier
 * */
@Parcelize
data class Tracking(
    val number: String?,
    val uri: String?,
    val carrier: String?
) : Parcelable
