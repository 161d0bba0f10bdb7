/*
 * Maps MerchantResponseFacets to and from a JSON object holding an integer "offers" count and a
 * required "vcn" object. The "vcn" object is converted by the adapter Moshi supplies for
 * MerchantResponseFacetsVCN. Reading throws a NullPointerException when vcn ends up null.
 * Otherwise it builds the object from vcn and then copies in offers if that key held a number.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * @see MerchantResponseFacets
 */
class KotshiMerchantResponseFacetsJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<MerchantResponseFacets>("KotshiJsonAdapter(MerchantResponseFacets)") {
  companion object {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "offers",
        "vcn"
    )
  }

  private val merchantResponseFacetsVCNAdapter: JsonAdapter<MerchantResponseFacetsVCN> =
      moshi.adapter(MerchantResponseFacetsVCN::class.java)

  override fun toJson(writer: JsonWriter, value: MerchantResponseFacets?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("offers")
    writer.value(value.offers)
    writer.name("vcn")
    merchantResponseFacetsVCNAdapter.toJson(writer, value.vcn)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): MerchantResponseFacets? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var offers: Int = 0
    var offersDefined: Boolean = false
    var vcn: MerchantResponseFacetsVCN? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            offers = reader.nextInt()
            // Only a non-null number marks offers as defined; null or a missing key keeps the
            // constructor's value.
            offersDefined = true
          }
        }
        1 -> vcn = merchantResponseFacetsVCNAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    // vcn is null both when the key is missing and when the nested adapter returns null, and
    // either case raises the error.
    if (vcn == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "vcn")
    }
    if (errorBuilder != null) {
      throw NullPointerException(errorBuilder.toString())
    }
    // Building first lets facets.offers supply the default. For example, input without "offers"
    // keeps the constructor's count, while "offers": 3 gives 3.
    val facets = MerchantResponseFacets(
        vcn = vcn!!
    )
    return facets.copy(
        offers = if (offersDefined) offers else facets.offers
    )
  }
}
