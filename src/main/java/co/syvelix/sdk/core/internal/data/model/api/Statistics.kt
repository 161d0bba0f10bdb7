/*
 * Holds account statistics read from JSON through Moshi, with each `@Json` name mapping a
 * snake_case key to a property, and carries them between Android components as a `Parcelable`.
 * `writeToParcel` and `CREATOR.createFromParcel` must handle fields in the same order and with the
 * same presence flags, or every later field is read from the wrong offset.
 */
package co.syvelix.sdk.core.internal.data.model.api

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Every property is nullable, so a key missing from the JSON gives null rather than a parse
 * failure.
 */
data class Statistics(
    @Json(name = "account_created") val accountCreated: String?,
    @Json(name = "sales_total_count") val salesTotalCount: Int?,
    @Json(name = "sales_total_amount") val salesTotalValue: Double?,
    @Json(name = "sales_avg_amount") val salesAvgAmount: Double?,
    @Json(name = "sales_max_amount") val salesMaxAmount: Double?,
    @Json(name = "refunds_total_amount") val refundsTotalAmount: Double?,
    @Json(name = "previous_chargeback") val previousChargeback: Double?,
    val currency: String?,
    @Json(name = "last_login") val lastLogin: String?,
    @Json(name = "has_previous_purchases") val hasPreviousPurchases: Boolean?,
    @Json(name = "fraud_check_result") val fraudCheckResult: FraudCheckResult?,
) : Parcelable {

    /**
     * Moshi matches the lowercase JSON strings, but the parcel stores the Kotlin constant name,
     * for example `PASS` rather than `pass`.
     */
    enum class FraudCheckResult {
        @Json(name = "pass")
        PASS,

        @Json(name = "fail")
        FAIL,

        @Json(name = "unknown")
        UNKNOWN
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable non-string values are preceded by a presence flag (1 = present, 0 = null).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings need no presence flag because `writeString` accepts null and `readString` gives
        // it back.
        parcel.writeString(accountCreated)
        if (salesTotalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(salesTotalCount)
        } else {
            parcel.writeInt(0)
        }
        if (salesTotalValue != null) {
            parcel.writeInt(1)
            parcel.writeDouble(salesTotalValue)
        } else {
            parcel.writeInt(0)
        }
        if (salesAvgAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(salesAvgAmount)
        } else {
            parcel.writeInt(0)
        }
        if (salesMaxAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(salesMaxAmount)
        } else {
            parcel.writeInt(0)
        }
        if (refundsTotalAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(refundsTotalAmount)
        } else {
            parcel.writeInt(0)
        }
        if (previousChargeback != null) {
            parcel.writeInt(1)
            parcel.writeDouble(previousChargeback)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(currency)
        parcel.writeString(lastLogin)
        if (hasPreviousPurchases != null) {
            parcel.writeInt(1)
            // Booleans are stored as ints, so a present `true` is written as the pair 1, 1 and a
            // present `false` as 1, 0.
            parcel.writeInt(if (hasPreviousPurchases) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (fraudCheckResult != null) {
            parcel.writeInt(1)
            // Only the constant name is written, and the reader restores it with `valueOf`, so a
            // renamed constant makes that call throw.
            parcel.writeString(fraudCheckResult.name)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Statistics> {
        override fun createFromParcel(parcel: Parcel): Statistics {
            // Named arguments are evaluated in the order written, so each flag `readInt` runs
            // before its value is read, matching the write sequence.
            return Statistics(
                accountCreated = parcel.readString(),
                salesTotalCount = if (parcel.readInt() != 0) parcel.readInt() else null,
                salesTotalValue = if (parcel.readInt() != 0) parcel.readDouble() else null,
                salesAvgAmount = if (parcel.readInt() != 0) parcel.readDouble() else null,
                salesMaxAmount = if (parcel.readInt() != 0) parcel.readDouble() else null,
                refundsTotalAmount = if (parcel.readInt() != 0) parcel.readDouble() else null,
                previousChargeback = if (parcel.readInt() != 0) parcel.readDouble() else null,
                currency = parcel.readString(),
                lastLogin = parcel.readString(),
                hasPreviousPurchases = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                fraudCheckResult = if (parcel.readInt() != 0) {
                    // The `!!` relies on the writer always following flag 1 with a non-null name.
                    FraudCheckResult.valueOf(parcel.readString()!!)
                } else {
                    null
                }
            )
        }

        /**
         * Gives a null-filled array of the requested size for the platform to fill with
         * unparcelled entries.
         */
        override fun newArray(size: Int): Array<Statistics?> {
            return arrayOfNulls(size)
        }
    }
}
