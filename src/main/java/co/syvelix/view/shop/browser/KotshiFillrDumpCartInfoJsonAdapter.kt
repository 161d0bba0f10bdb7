/*
 * Reads and writes FillrDumpCartInfo as a Moshi JSON object with page_url, product_list and
 * currency keys. The item list goes to a Moshi list adapter that is built once in the constructor.
 * Reading stores each known key in a nullable local and skips unknown keys. It then checks the
 * required fields before building the result, and cartInfo is neither written nor read.
 */
package co.syvelix.view.shop.browser

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiFillrDumpCartInfoJsonAdapter(moshi:
    Moshi) :
    NamedJsonAdapter<FillrDumpCartInfo>("KotshiJsonAdapter(FillrDumpCartInfo)") {
  private val fillrDumpCartInfoFillrDumpCartItemsListAdapter:
      JsonAdapter<List<FillrDumpCartInfo.FillrDumpCartItems>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FillrDumpCartInfo.FillrDumpCartItems::class.java))

  override fun toJson(writer: JsonWriter, value: FillrDumpCartInfo?) {
    if(value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("page_url")
    writer.value(value.pageUrl)
    writer.name("product_list")
    fillrDumpCartInfoFillrDumpCartItemsListAdapter.toJson(writer, value.productList)
    writer.name("currency")
    writer.value(value.currency)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): FillrDumpCartInfo? {
    if(reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var pageUrl: String? = null
    var productList: List<FillrDumpCartInfo.FillrDumpCartItems>? = null
    var currency: String? = null
    reader.beginObject()
    while(reader.hasNext()) {
      when(reader.selectName(options)) {
        // An explicit null is skipped, so it counts the same as an absent key.
        0 -> if(reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          pageUrl = reader.nextString()
        }
        1 -> productList = fillrDumpCartInfoFillrDumpCartItemsListAdapter.fromJson(reader)
        2 -> if(reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          currency = reader.nextString()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: FillrDumpCartInfo? = null
    // page_url and product_list have no default, so a missing or null value for either one throws,
    // and the message names each missing property.
    if(pageUrl == null || productList == null) {
      var missingProperty: StringBuilder? = null
      if(pageUrl == null) {
        missingProperty = KotshiUtils.appendNullableError(missingProperty, "pageUrl")
      }
      if(productList == null) {
        missingProperty = KotshiUtils.appendNullableError(missingProperty, "productList")
      }
      throw NullPointerException(missingProperty!!.toString())
    } else {
      result = FillrDumpCartInfo(
          pageUrl = pageUrl,
          productList = productList
      )
    }
    // currency is applied by copy only when present, so an absent or null value keeps the
    // constructor default of AUD.
    if(currency != null) {
      result = result.copy(currency = currency)
    }
    return result
  }

  private companion object {
    /**
     * selectName returns the index of the matched name in this order, or -1, and that index picks
     * the branch above.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("page_url","product_list",
        "currency")
  }
}
