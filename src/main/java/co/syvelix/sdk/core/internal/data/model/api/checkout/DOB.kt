/*
 * Parcelable date of birth kept as three plain integers: day, month and year.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DOB(
    val day: Int,
    val month: Int,
    val year: Int
) : Parcelable
