/*
 * Models a merchant and its branches, each with a location and a structured address, using Moshi
 * field names for the branch data. Each address becomes a one-line or two-line display string and
 * falls back to displayName when street number, street name and suburb are all missing. The
 * merchant also fills the StoresResult list-item properties.
 */
package co.syvelix.data.model.service

import java.util.Locale
import co.syvelix.R
import co.syvelix.ZipApp
import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json

data class Merchant(
    val id: Int,
    val name: String,
    val branches: List<Branch> = emptyList(),
    val backgroundImageUrl: String?,
    val merchantUrl: String,
    val categories: List<String> = emptyList(),
    val salesChannel: Int?,
    val logoImageUrl: String?
) : StoresResult(name) {

    data class Branch(
        @Json(name = "id")
        val branchId: Int,
        @Json(name = "location")
        val latLng: LatLng,
        @Json(name = "address")
        val address: MerchantAddress
    ) {
        /**
         * Declared outside the constructor, so it is left out of equals, hashCode and copy, and
         * stays null until assigned.
         */
        var distance: Int? = null

        data class MerchantAddress(
            @Json(name = "displayName")
            val displayName: String?,
            @Json(name = "city")
            val city: String?,
            @Json(name = "countryCode")
            val countryCode: String?,
            @Json(name = "postCode")
            val postCode: String?,
            @Json(name = "state")
            val state: String?,
            @Json(name = "streetName")
            val streetName: String?,
            @Json(name = "streetNumber")
            val streetNumber: String?,
            @Json(name = "streetSuffix")
            val streetSuffix: String?,
            @Json(name = "subpremise")
            val subpremise: String?,
            @Json(name = "streetType")
            val streetType: String?,
            @Json(name = "suburb")
            val suburb: String?,
            @Json(name = "unitNumber")
            val unitNumber: String?
        ) {
            /**
             * True only when streetNumber, streetName and suburb are each null, blank or the text
             * "null".
             */
            private val lackingNeccessaryAddrInfo: Boolean
                get() = (getCleanText(streetNumber).isNullOrBlank() && getCleanText(streetName).isNullOrBlank() && getCleanText(suburb).isNullOrBlank())

            /**
             * Example: subpremise "2", streetNumber "10", streetName "King St" and suburb
             * "Newtown" give "2/10 King St, Newtown". Each missing part is dropped along with its
             * separator.
             */
            fun getSimpleDisplayName(): String =
                if (lackingNeccessaryAddrInfo && displayName != null) displayName
                else "${getCleanText(subpremise)?.plus("/") ?: ""}${getCleanText(streetNumber)?.plus(" ") ?: ""}${getCleanText(streetName)?.plus(", ") ?: ""}${getCleanText(
                    suburb
                ) ?: ""}"

            /**
             * Example: "10 King St\nNewtown NSW 2042". When the street line is blank, only the
             * suburb, state and postcode line is returned.
             */
            fun getFormattedDisplayName(): String =
                if (lackingNeccessaryAddrInfo && displayName != null) displayName
                else "${getCleanText(subpremise)?.plus("/") ?: ""}${getCleanText(streetNumber)?.plus(" ") ?: ""}${getCleanText(streetName) ?: ""}"
                    .let {
                        val addressLine = "${getCleanText(suburb)?.plus(" ") ?: ""}${getCleanText(state)?.plus(" ") ?: ""}${getCleanText(
                            postCode
                        ) ?: ""}"
                        if (it.isNotBlank()) "$it\n$addressLine" else addressLine
                    }

            // Treats the literal text "null" (any case) as a missing value
            private fun getCleanText(text: String?): String? = text?.let {
                if (it.lowercase(Locale.getDefault()) == "null") null else it
            }
        }
    }

    /**
     * Resolved once at construction by formatting the string resource with the merchant name.
     */
    override val storesResultUrl: String = ZipApp.context.getString(R.string.shop_web_query_url, name)
    /**
     * Adds id to the hash of the simple class name.
     */
    override val itemId: Long = javaClass.simpleName.hashCode().toLong() + id
    override val headerText: String
        get() = "MERCHANTS"
    override val itemViewType: Int
        get() = 0

    /**
     * Null when categories is empty.
     */
    val topCategory: String? = categories.firstOrNull()
}
