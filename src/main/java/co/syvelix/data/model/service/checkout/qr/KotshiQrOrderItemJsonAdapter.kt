/*
 * Converts QrOrderItem to and from JSON with Moshi using nine flat keys. All of them are read
 * straight from the reader, with no nested adapters, so no Moshi instance is needed. fromJson
 * fills a local for each key, ignores unknown keys and requires only name and amount; the other
 * seven fields may be absent or null. toJson writes every field back under the same keys.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiQrOrderItemJsonAdapter : NamedJsonAdapter<QrOrderItem>("KotshiJsonAdapter(QrOrderItem)") {

  /**
   * Key names match OPTIONS exactly, including the mixed-case imageURI and itemURI beside the
   * snake_case product_code, so the output parses back through fromJson.
   */
  override fun toJson(writer: JsonWriter, value: QrOrderItem?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("name")
    writer.value(value.name)
    writer.name("amount")
    writer.value(value.amount)
    writer.name("currency")
    writer.value(value.currency)
    writer.name("description")
    writer.value(value.description)
    writer.name("sku")
    writer.value(value.sku)
    writer.name("quantity")
    writer.value(value.quantity)
    writer.name("imageURI")
    writer.value(value.imageURI)
    writer.name("itemURI")
    writer.value(value.itemURI)
    writer.name("product_code")
    writer.value(value.productCode)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): QrOrderItem? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var name: String? = null
    var amount: String? = null
    var currency: String? = null
    var description: String? = null
    var sku: String? = null
    var quantity: Int? = null
    var imageURI: String? = null
    var itemURI: String? = null
    var productCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null is skipped and leaves the field as it was
      when (reader.selectName(OPTIONS)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else name = reader.nextString()
        1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else amount = reader.nextString()
        2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else currency = reader.nextString()
        3 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else description = reader.nextString()
        4 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else sku = reader.nextString()
        // quantity goes through nextInt, so a value like 2.5, or one beyond 32-bit range, throws
        // JsonDataException and is not rounded or truncated.
        5 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else quantity = reader.nextInt()
        6 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else imageURI = reader.nextString()
        7 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else itemURI = reader.nextString()
        8 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else productCode = reader.nextString()
        -1 -> {
          // selectName leaves an unknown key unconsumed, so its name and its value are both
          // skipped here.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both required fields are checked before throwing. An item with neither name nor amount gives
    // one NullPointerException naming both, and that exception ends the parse of the list holding
    // the item.
    var error: StringBuilder? = null
    if (name == null) {
      error = KotshiUtils.appendNullableError(error, "name")
    }
    if (amount == null) {
      error = KotshiUtils.appendNullableError(error, "amount")
    }
    if (error != null) {
      throw NullPointerException(error.toString())
    }
    return QrOrderItem(
        name = name!!,
        amount = amount!!,
        currency = currency,
        description = description,
        sku = sku,
        quantity = quantity,
        imageURI = imageURI,
        itemURI = itemURI,
        productCode = productCode
    )
  }

  companion object {
    /**
     * Positions here must line up with the branches in fromJson; for example, index 5 is quantity.
     */
    private val OPTIONS: JsonReader.Options = JsonReader.Options.of("name", "amount", "currency", "description", "sku", "quantity", "imageURI", "itemURI", "product_code")
  }
}
