/*
 * Models a cart captured from a web page and builds it from a raw extraction. adapt first tries to
 * parse the extraction's JSON into this class. If that throws or yields null, it builds the same
 * shape from the extraction's individual fields. Each item holds prices as integer hundredths and
 * exposes decimal values derived from them.
 */
package co.syvelix.view.shop.browser

import co.syvelix.di.GenericJsonParser
import com.quatalor.browsersdk.model.FillrCartInformationExtraction
import com.squareup.moshi.Json

data class FillrDumpCartInfo(
    @Json(name = "page_url") val pageUrl: String,
    @Json(name = "product_list") val productList: List<FillrDumpCartItems>,
    val currency: String = "AUD",
    @Transient var cartInfo: String = ""
) {
    // cartInfo is left out of equality and hashing
    override fun equals(other: Any?): Boolean =
        pageUrl == (other as? FillrDumpCartInfo)?.pageUrl &&
            productList == (other as? FillrDumpCartInfo)?.productList &&
            currency == (other as? FillrDumpCartInfo)?.currency

    /**
     * Combines the same three fields as equals, so two carts that differ only in cartInfo hash
     * alike.
     */
    override fun hashCode(): Int =
        (pageUrl.hashCode() * 31 + productList.hashCode()) * 31 + currency.hashCode()

    data class FillrDumpCartItems(
        val name: String?,
        @Json(name = "item_price") val itemPrice: Int,
        @Json(name = "line_total") val lineTotal: Int,
        val quantity: Int
    ) {
        // Amounts are stored in hundredths, so an itemPrice of 1999 gives 19.99.
        val decimalItemPrice = itemPrice / 100.0
        val decimalLineTotal = lineTotal / 100.0
    }

    companion object {
        fun adapt(
            currentDomain: String,
            rawCartInfo: FillrCartInformationExtraction.FillrCartInformation
        ): FillrDumpCartInfo {
            return try {
                GenericJsonParser.fromJson<FillrDumpCartInfo>(
                    rawCartInfo.json,
                    FillrDumpCartInfo::class.java
                )
                    .apply {
                        // cartInfo is not among the parsed JSON fields, so the raw text is
                        // attached after parsing.
                        cartInfo = rawCartInfo.json
                    }
            } catch (e: Exception) {
                // Any parse failure falls through to the field-by-field fallback below.
                null
            }
                ?: FillrDumpCartInfo(
                    rawCartInfo.pageUrl ?: currentDomain,
                    rawCartInfo.products.buildProductList(),
                    rawCartInfo.currency ?: "AUD",
                    rawCartInfo.json ?: ""
                )
        }

        /**
         * A null product list yields an empty list, and missing item fields become an empty name
         * or zero.
         */
        private fun ArrayList<FillrCartInformationExtraction.FillrCartProduct>?.buildProductList() =
            this?.map {
                FillrDumpCartItems(
                    it.name ?: "",
                    it.itemPrice ?: 0,
                    it.lineTotal ?: 0,
                    it.quantity ?: 0
                )
            }.orEmpty().toList()
    }
}
