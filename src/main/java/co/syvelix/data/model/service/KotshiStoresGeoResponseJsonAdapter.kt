/*
 * Converts StoresGeoResponse to and from a JSON object holding two lists, merchants and
 * categoryIcons, and passes each list to a list adapter resolved from Moshi at construction.
 * Reading fills both lists in one pass over the object and skips unknown keys. It then throws a
 * single NullPointerException naming every list that was absent or came back null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiStoresGeoResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<StoresGeoResponse>("KotshiJsonAdapter(StoresGeoResponse)") {
    private companion object {
        /**
         * Index 0 is merchants and 1 is categoryIcons, which matches the when branches in
         * fromJson.
         */
        private val options: JsonReader.Options = JsonReader.Options.of(
            "merchants",
            "categoryIcons"
        )
    }

    override fun toJson(writer: JsonWriter, value: StoresGeoResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("merchants")
        merchantListAdapter.toJson(writer, value.merchants)
        writer.name("categoryIcons")
        categoryIconListAdapter.toJson(writer, value.categoryIcons)
        writer.endObject()
    }

    /**
     * Asking for the parameterized List<Merchant> type gets an adapter that also converts each
     * element.
     */
    private val merchantListAdapter: JsonAdapter<List<Merchant>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Merchant::class.java))

    private val categoryIconListAdapter: JsonAdapter<List<CategoryIcon>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CategoryIcon::class.java))

    override fun fromJson(reader: JsonReader): StoresGeoResponse? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<StoresGeoResponse>()
        }
        var merchants: List<Merchant>? = null
        var categoryIcons: List<CategoryIcon>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the list adapter returns null, merchants stays null and is reported below. An
                // empty array gives a non-null empty list and is accepted.
                0 -> merchants = merchantListAdapter.fromJson(reader)
                1 -> categoryIcons = categoryIconListAdapter.fromJson(reader)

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
        error = if (categoryIcons == null) {
            error.appendNullableError("categoryIcons")
        } else {
            error
        }
        // Both lists have been checked by this point, so the !! conversions cannot fail. For
        // example, {"merchants": []} on its own throws, naming categoryIcons.
        return if (error != null) {
            throw NullPointerException(error.toString())
        } else {
            StoresGeoResponse(merchants!!, categoryIcons!!)
        }
    }
}
