/*
 * Holds an arrears balance with a zoned date, made Parcelable by Parcelize.
 */
package co.syvelix.data.model.service.wallet

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.ZonedDateTime

@Parcelize
data class Arrears(
    val date: ZonedDateTime,
    val balance: Double
) : Parcelable
