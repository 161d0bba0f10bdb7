/*
 * Maps MerchantResponse to and from JSON with the keys items, total, page and facets. It reuses a
 * MerchantDetails list adapter and a facets adapter from the injected Moshi. Reading starts from a
 * default MerchantResponse and overrides only what the JSON supplied. The fields differ in how an
 * explicit null is handled.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.NamedJsonAdapter

/**
 * @see MerchantResponse
 */
class KotshiMerchantResponseJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<MerchantResponse>("KotshiJsonAdapter(MerchantResponse)") {
  companion object {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "items",
        "total",
        "page",
        "facets"
    )
  }

  private val merchantDetailsListAdapter: JsonAdapter<List<MerchantDetails>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MerchantDetails::class.java))

  private val merchantResponseFacetsAdapter: JsonAdapter<MerchantResponseFacets> =
      moshi.adapter(MerchantResponseFacets::class.java)

  override fun toJson(writer: JsonWriter, value: MerchantResponse?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("items")
    merchantDetailsListAdapter.toJson(writer, value.items)
    writer.name("total")
    writer.value(value.total)
    writer.name("page")
    writer.value(value.page)
    writer.name("facets")
    merchantResponseFacetsAdapter.toJson(writer, value.facets)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): MerchantResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var items: List<MerchantDetails>? = null
    var total: Int = 0
    var totalDefined: Boolean = false
    var page: Int? = null
    var pageDefined: Boolean = false
    var facets: MerchantResponseFacets? = null
    var facetsDefined: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> items = merchantDetailsListAdapter.fromJson(reader)
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // total is a non-null Int, so a null is skipped and leaves the default, the same as a
            // missing key.
            total = reader.nextInt()
            totalDefined = true
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // page is nullable. "page": null sets pageDefined and gives null, a missing "page"
            // gives the default, and "page": 2 gives 2.
            page = reader.nextInt()
          }
          pageDefined = true
        }
        3 -> {
          // facetsDefined is set even when the adapter returns null, so "facets": null gives null
          // rather than the default. A facets object without "vcn" makes this call throw.
          facets = merchantResponseFacetsAdapter.fromJson(reader)
          facetsDefined = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // items treats null and missing alike, falling back to the default list.
    return MerchantResponse().copy(
        items = items ?: MerchantResponse().items,
        total = if (totalDefined) total else MerchantResponse().total,
        page = if (pageDefined) page else MerchantResponse().page,
        facets = if (facetsDefined) facets else MerchantResponse().facets
    )
  }
}
