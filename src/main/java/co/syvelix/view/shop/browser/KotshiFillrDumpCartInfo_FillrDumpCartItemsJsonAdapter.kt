/*
 * Converts a cart item to and from a JSON object with name, item_price, line_total and quantity
 * keys. Reading stores each known key in a nullable local and skips unknown keys and explicit
 * nulls. It then requires the three numeric fields before it builds the item, and only name may
 * stay null.
 */
package co.syvelix.view.shop.browser

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiFillrDumpCartInfo_FillrDumpCartItemsJsonAdapter() :
    NamedJsonAdapter<FillrDumpCartInfo.FillrDumpCartItems>("KotshiJsonAdapter(FillrDumpCartInfo.FillrDumpCartItems)")
    {
  override fun toJson(writer: JsonWriter, value: FillrDumpCartInfo.FillrDumpCartItems?) {
    if(value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("name")
    writer.value(value.name)
    writer.name("item_price")
    // Prices are written as raw integer hundredths, not as the decimal values.
    writer.value(value.itemPrice)
    writer.name("line_total")
    writer.value(value.lineTotal)
    writer.name("quantity")
    writer.value(value.quantity)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): FillrDumpCartInfo.FillrDumpCartItems? {
    if(reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var name: String? = null
    var itemPrice: Int? = null
    var lineTotal: Int? = null
    var quantity: Int? = null
    reader.beginObject()
    while(reader.hasNext()) {
      when(reader.selectName(options)) {
        0 -> if(reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          name = reader.nextString()
        }
        1 -> if(reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          // nextInt throws if the value is not a whole number within Int range, for example 19.99.
          itemPrice = reader.nextInt()
        }
        2 -> if(reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          lineTotal = reader.nextInt()
        }
        3 -> if(reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          quantity = reader.nextInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: FillrDumpCartInfo.FillrDumpCartItems? = null
    // Every missing numeric field is appended before the throw, so a payload lacking both
    // item_price and quantity reports both in one NullPointerException.
    var missingProperty: StringBuilder? = null
    if(itemPrice == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "itemPrice")
    }
    if(lineTotal == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "lineTotal")
    }
    if(quantity == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "quantity")
    }
    if(missingProperty != null) {
      throw NullPointerException(missingProperty.toString())
    }
    // These non-null assertions cannot fail, because the check above has already thrown for any
    // null.
    result = FillrDumpCartInfo.FillrDumpCartItems(
        name = name,
        itemPrice = itemPrice!!,
        lineTotal = lineTotal!!,
        quantity = quantity!!
    )
    return result
  }

  private companion object {
    /**
     * The order here sets the indices 0 to 3 that the when branches match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name","item_price","line_total",
        "quantity")
  }
}
