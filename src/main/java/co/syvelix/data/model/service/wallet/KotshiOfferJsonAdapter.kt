/*
 * Converts Offer to and from a JSON object, passing type to a ProductType adapter and _links to a
 * List<RefLink> adapter, and reading name, description and image_url as plain strings. Both
 * adapters are looked up once from the Moshi given to the constructor and reused by every call.
 * fromJson gathers the values in one pass over the object, then requires type and description
 * before building the Offer.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RefLink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "UNCHECKED_CAST", "UNUSED_VARIABLE")
public class KotshiOfferJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Offer>("KotshiJsonAdapter(Offer)") {

  private companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "name", "description",
        "image_url", "_links")
  }

  private val productTypeAdapter: JsonAdapter<ProductType?> =
      moshi.adapter<ProductType?>(ProductType::class.java)

  /**
   * Types.newParameterizedType describes List<RefLink>, so Moshi supplies an adapter that reads a
   * JSON array and converts each element with its RefLink adapter.
   */
  private val refLinkListAdapter: JsonAdapter<List<RefLink>?> =
      moshi.adapter<List<RefLink>?>(Types.newParameterizedType(List::class.java,
      RefLink::class.java))

  override fun toJson(writer: JsonWriter, value_: Offer?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    productTypeAdapter.toJson(writer, value_.type)
    writer.name("name")
    writer.value(value_.name)
    writer.name("description")
    writer.value(value_.description)
    writer.name("image_url")
    writer.value(value_.imageUrl)
    writer.name("_links")
    // The refLinks property goes out under the key _links, the same key that fromJson reads back
    // into refLinks.
    refLinkListAdapter.toJson(writer, value_.refLinks)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Offer? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Offer>()
    }
    var _error: StringBuilder? = null
    var type: ProductType? = null
    var name: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var refLinks: List<RefLink>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the string branches, a JSON null here is handed to the delegate, and whatever it
        // returns replaces any type read earlier in the same object.
        0 -> type = productTypeAdapter.fromJson(reader)
        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          name = reader.nextString()
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          description = reader.nextString()
        }
        3 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          imageUrl = reader.nextString()
        }
        4 -> refLinks = refLinkListAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // type and description are required; both checks run first, so the thrown NullPointerException
    // lists each one that is missing or null, while name, imageUrl and refLinks may stay null.
    if (type == null) {
      _error = KotshiUtils.appendNullableError(_error, "type")
    }
    if (description == null) {
      _error = KotshiUtils.appendNullableError(_error, "description")
    }
    if (_error != null) {
      throw NullPointerException(_error.toString())
    }
    return Offer(
      type = type!!,
      name = name,
      description = description!!,
      imageUrl = imageUrl,
      refLinks = refLinks
    )
  }
}
