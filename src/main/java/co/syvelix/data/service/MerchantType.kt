/*
 * Moshi reads the JSON strings nonzip, giftcard and zip into these constants.
 */
package co.syvelix.data.service

import com.squareup.moshi.Json

enum class MerchantType {
    @Json(name = "nonzip") NON_ZIP,
    @Json(name = "giftcard") GIFTCARD,
    @Json(name = "zip") ZIP
}
