/*
 * Holds the establishment, optional transaction and monthly fee amounts read from JSON, and can be
 * passed between Android components as a Parcelable.
 */
package co.syvelix.data.model.service.wallet

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Fees(

        @Json(name = "establishment_fee")
        val establishmentFee: Double,
        @Json(name = "transaction_fee")
        val transactionFee: Double?,
        @Json(name = "monthly_fee")
        val monthlyFee: Double
) : Parcelable
