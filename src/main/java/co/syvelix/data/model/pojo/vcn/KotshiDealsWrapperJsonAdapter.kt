/*
 * Maps DealsWrapper to and from a JSON object with a single "items" key. The list inside it is
 * handled by a MerchantDetails list adapter taken from the Moshi instance passed to the
 * constructor. Reading skips unknown keys. If "items" is absent or null, reading takes the value
 * from a default-constructed DealsWrapper.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.NamedJsonAdapter

/**
 * @see DealsWrapper
 */
class KotshiDealsWrapperJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<DealsWrapper>("KotshiJsonAdapter(DealsWrapper)") {
  companion object {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "items"
    )
  }

  /**
   * Resolved once, when the adapter is constructed, and reused for every read and write.
   */
  private val merchantDetailsListAdapter: JsonAdapter<List<MerchantDetails>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MerchantDetails::class.java))

  override fun toJson(writer: JsonWriter, value: DealsWrapper?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("items")
    merchantDetailsListAdapter.toJson(writer, value.items)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): DealsWrapper? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var items: List<MerchantDetails>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (0 for "items") or -1 for any other key.
      when (reader.selectName(options)) {
        0 -> items = merchantDetailsListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "items" key and "items": null both leave items null here, so both get the default
    // instance's list.
    return DealsWrapper().copy(
        items = items ?: DealsWrapper().items
    )
  }
}
