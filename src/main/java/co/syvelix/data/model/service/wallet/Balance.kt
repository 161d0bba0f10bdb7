/*
 * Holds credit balance figures and derives the spent amount from them.
 */
package co.syvelix.data.model.service.wallet

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Balance(
    val available: Double,
    val authorised: Double,
    @Json(name = "credit_limit")
    val creditLimit: Double
) : Parcelable {

    /**
     * A 1000 limit with 600 available and 100 authorised gives 300 spent.
     */
    val spent: Double
        get() = creditLimit - (authorised + available)
}
