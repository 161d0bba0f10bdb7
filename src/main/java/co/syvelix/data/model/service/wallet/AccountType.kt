/*
 * Describes a wallet account type with its product, minimum repayment figures and fees, read from
 * snake_case JSON keys by Moshi and made Parcelable by Parcelize.
 */
package co.syvelix.data.model.service.wallet

import android.os.Parcelable
import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AccountType(
    val referenceCode: String?,
    val id: String?,
    val name: String,
    val product: ProductType,
    @Json(name = "min_repayment_amount")
    val minRepayment: Double,
    @Json(name = "min_repayment_percentage")
    val minRepaymentPercentage: String,
    @Json(name = "tz_min_repayment_amount")
    val tapAndZipRepaymentAmount: Double?,
    val fees: Fees
) : Parcelable
