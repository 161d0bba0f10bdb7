/*
 * Normalises a raw product type string and then hands it to the injected ProductType adapter. The
 * string loses an application- prefix and all spaces, is lowercased, and has every pay and money
 * capitalised. Writing uses the type's apiName.
 */
package co.syvelix.data.adapters

import java.util.Locale
import android.util.Log
import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

/**
 * This adapter allows us to generally handle product types.
 */
object GeneralProductTypeAdapter {
    @FromJson fun fromJson(reader: JsonReader, productTypeAdapter: JsonAdapter<ProductType>): ProductType {

        // Example: "application-buy now pay" becomes "buynowpay" and then "buynowPay". The
        // removePrefix step is case-sensitive, and pay inside longer words is capitalised too, so
        // "repay" becomes "rePay".
        val rawString = reader.nextString()
        var adjustedTypeString = rawString

        // Remove the "application-" prefix
        adjustedTypeString = adjustedTypeString.removePrefix("application-")

        // Remove all spaces
        adjustedTypeString = adjustedTypeString.replace(" ", "")

        // Lower case
        adjustedTypeString = adjustedTypeString.lowercase(Locale.getDefault())

        // Capitalise "pay" and "money"

        adjustedTypeString = adjustedTypeString
            .replace(
                "(pay|money)".toRegex()
            ) { matchResult -> matchResult.value.capitalize() }

        // An empty string reaching this point makes first() throw NoSuchElementException.
        if (adjustedTypeString.first() == 'Z') {
            val decapitalised = adjustedTypeString.decapitalize()
            Log.w("ProductTypeAdapter", "API returned product type string \"$adjustedTypeString\", should have been \"$decapitalised\"")
            adjustedTypeString = decapitalised
        }
        // The UNKNOWN fallback covers only a null result. An exception from the delegate adapter
        // propagates to the caller.
        return productTypeAdapter.failOnUnknown().fromJsonValue(adjustedTypeString) ?: ProductType.UNKNOWN
    }
    @ToJson fun toJson(productType: ProductType?): String? = productType?.apiName
}
