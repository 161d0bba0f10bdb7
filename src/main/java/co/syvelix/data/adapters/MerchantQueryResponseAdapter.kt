/*
 * Builds a StoresMerchantQueryResponse from the data object only. The merchants and categories
 * arrays go to the injected list adapters, and every other key is skipped. Both lists are
 * required, so a missing one fails its !! and throws. An exception is logged and rethrown only if
 * no response had been built yet. A body without data throws JsonDataException.
 */
package co.syvelix.data.adapters

import android.util.Log
import co.syvelix.data.model.service.Category
import co.syvelix.data.model.service.Merchant
import co.syvelix.data.model.service.StoresMerchantQueryResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

object MerchantQueryResponseAdapter {

    @FromJson
    fun fromJson(
        reader: JsonReader,
        merchantListAdapter: JsonAdapter<List<Merchant>>,
        categoryListAdapter: JsonAdapter<List<Category>>
    ): StoresMerchantQueryResponse {
        var response: StoresMerchantQueryResponse? = null
        try {
            reader.beginObject()
            while (reader.hasNext()) {
                // Only the "data" object is read, everything else is skipped
                if (reader.nextName() != "data") {
                    reader.skipValue()
                    continue
                }
                var merchants: List<Merchant>? = null
                var categories: List<Category>? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "merchants" -> merchants = merchantListAdapter.fromJson(reader)!!
                        "categories" -> categories = categoryListAdapter.fromJson(reader)!!
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // If data appears more than once, the last occurrence replaces the earlier
                // response.
                response = StoresMerchantQueryResponse(
                    merchants = merchants!!,
                    categories = categories!!
                )
            }
            reader.endObject()
        } catch (e: Exception) { Log.e("JsonReader", "exception thrown in JsonReader.runAtName, target was \"data\": ", e); if (response == null) throw e }
        return response ?: throw JsonDataException("Missing \"data\" object")
    }

    @ToJson
    fun toJson(response: StoresMerchantQueryResponse): String { throw UnsupportedOperationException() }
}
