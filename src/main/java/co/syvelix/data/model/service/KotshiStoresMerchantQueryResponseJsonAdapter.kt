/*
 * Converts StoresMerchantQueryResponse to and from a JSON object with a merchants list and a
 * categories list, passing each list to an adapter that Moshi supplies at construction. Reading
 * makes one pass over the object, fills whichever of the two keys it finds and discards the rest.
 * It then throws one NullPointerException if either list is still null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiStoresMerchantQueryResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<StoresMerchantQueryResponse>("KotshiJsonAdapter(StoresMerchantQueryResponse)") {
    private companion object {
        /**
         * merchants maps to index 0 and categories to index 1, and the when in fromJson depends on
         * this order.
         */
        private val options: JsonReader.Options = JsonReader.Options.of(
            "merchants",
            "categories"
        )
    }

    override fun toJson(writer: JsonWriter, value: StoresMerchantQueryResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("merchants")
        merchantListAdapter.toJson(writer, value.merchants)
        writer.name("categories")
        categoryListAdapter.toJson(writer, value.categories)
        writer.endObject()
    }

    private val merchantListAdapter: JsonAdapter<List<Merchant>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Merchant::class.java))

    /**
     * Built from the parameterized List<Category> type, so each element goes through Moshi's
     * adapter for Category.
     */
    private val categoryListAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java))

    override fun fromJson(reader: JsonReader): StoresMerchantQueryResponse? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<StoresMerchantQueryResponse>()
        }
        var merchants: List<Merchant>? = null
        var categories: List<Category>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> merchants = merchantListAdapter.fromJson(reader)
                // If the adapter returns null for this key, categories is left null, which fails
                // the check below. An empty array still yields a usable empty list.
                1 -> categories = categoryListAdapter.fromJson(reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        error = if (merchants == null) {
            error.appendNullableError("merchants")
        } else {
            error
        }
        error = if (categories == null) {
            error.appendNullableError("categories")
        } else {
            error
        }
        // Each list has passed its null check before this point, so the !! conversions cannot
        // throw. An empty object {} fails here, naming both merchants and categories.
        return if (error != null) {
            throw NullPointerException(error.toString())
        } else {
            StoresMerchantQueryResponse(merchants!!, categories!!)
        }
    }
}
