/*
 * Converts OrderItem to and from JSON, where name and amount are required strings and nine other
 * properties are optional with defaults from the model's constructor. Currency, item type and the
 * free-form metadata map go to adapters built from the Moshi instance; the other fields use the
 * reader and writer directly. Parsing first checks the two required fields and fails with one
 * exception naming whichever are missing. It then builds the item from them and copies in each
 * optional field whose key appeared, tracked by a nine-bit mask.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.ItemType

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiOrderItemJsonAdapter(moshi: Moshi) : NamedJsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.OrderItem>("KotshiJsonAdapter(OrderItem)") {
  /**
   * Typed as nullable so the delegate's result can be stored in the nullable local and the model's
   * nullable property can be handed to it when writing.
   */
  private val currencyAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency?> = moshi.adapter<co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency?>(co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency::class.java)

  private val itemTypeAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.enums.ItemType?> = moshi.adapter<co.syvelix.sdk.core.internal.data.model.api.checkout.enums.ItemType?>(co.syvelix.sdk.core.internal.data.model.api.checkout.enums.ItemType::class.java)

  private val stringAnyMapAdapter: JsonAdapter<Map<String, Any?>?> = moshi.adapter<Map<String, Any?>?>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

  override fun toJson(writer: JsonWriter, value: OrderItem?) {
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
    currencyAdapter.toJson(writer, value.currency)
    writer.name("description")
    writer.value(value.description)
    writer.name("sku")
    writer.value(value.sku)
    writer.name("quantity")
    writer.value(value.quantity)
    writer.name("type")
    itemTypeAdapter.toJson(writer, value.type)
    writer.name("image_uri")
    writer.value(value.imageURI)
    writer.name("item_uri")
    writer.value(value.itemURI)
    writer.name("product_code")
    writer.value(value.productCode)
    writer.name("metadata")
    stringAnyMapAdapter.toJson(writer, value.metadata)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): OrderItem? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // 0x1FF sets nine bits, one per optional field from currency at 0x100 down to metadata at 0x1;
    // name and amount are not in the mask because they are checked for null instead.
    var _unset: Int = 0x000001FF
    var _name: String? = null
    var _amount: String? = null
    var _currency: Currency? = null
    var _description: String? = null
    var _sku: String? = null
    var _quantity: Int? = null
    var _type: ItemType? = null
    var _imageURI: String? = null
    var _itemURI: String? = null
    var _productCode: String? = null
    var _metadata: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(OPTIONS)) {
        // A JSON null for name or amount is skipped and the local stays null, so it is reported
        // below just like a missing key.
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _name = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _amount = reader.nextString()
          }
        }
        2 -> {
          // The delegate consumes the value itself, including a null, and the bit is cleared
          // either way, so an explicit null currency overrides the default.
          _currency = currencyAdapter.fromJson(reader)
          _unset = _unset and 0x00000100.inv()
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _description = reader.nextString()
          }
          _unset = _unset and 0x00000080.inv()
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _sku = reader.nextString()
          }
          _unset = _unset and 0x00000040.inv()
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextInt fails when quantity is not a whole number that fits in an Int.
            _quantity = reader.nextInt()
          }
          _unset = _unset and 0x00000020.inv()
        }
        6 -> {
          _type = itemTypeAdapter.fromJson(reader)
          _unset = _unset and 0x00000010.inv()
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _imageURI = reader.nextString()
          }
          _unset = _unset and 0x00000008.inv()
        }
        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _itemURI = reader.nextString()
          }
          _unset = _unset and 0x00000004.inv()
        }
        9 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _productCode = reader.nextString()
          }
          _unset = _unset and 0x00000002.inv()
        }
        10 -> {
          _metadata = stringAnyMapAdapter.fromJson(reader)
          _unset = _unset and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: StringBuilder? = null
    if (_name == null) {
      result = KotshiUtils.appendNullableError(result, "name")
    }
    if (_amount == null) {
      result = KotshiUtils.appendNullableError(result, "amount")
    }
    // For example, {"amount": "10"} reports only name and throws before any optional field is
    // considered.
    if (result != null) {
      throw NullPointerException(result.toString())
    } else {
      // Built from the two required fields alone, so every optional property starts at its
      // constructor default and the copy below replaces only those whose keys appeared.
      val _result = co.syvelix.sdk.core.internal.data.model.api.checkout.OrderItem(
        name = _name!!,
        amount = _amount!!,
      )
      // For example, input with name, amount and sku clears only 0x40, leaving _unset at 0x1BF;
      // sku takes the parsed value and the other eight keep their defaults.
      return _result.copy(
        currency = if (_unset and 0x00000100 == 0) _currency else _result.currency,
        description = if (_unset and 0x00000080 == 0) _description else _result.description,
        sku = if (_unset and 0x00000040 == 0) _sku else _result.sku,
        quantity = if (_unset and 0x00000020 == 0) _quantity else _result.quantity,
        type = if (_unset and 0x00000010 == 0) _type else _result.type,
        imageURI = if (_unset and 0x00000008 == 0) _imageURI else _result.imageURI,
        itemURI = if (_unset and 0x00000004 == 0) _itemURI else _result.itemURI,
        productCode = if (_unset and 0x00000002 == 0) _productCode else _result.productCode,
        metadata = if (_unset and 0x00000001 == 0) _metadata else _result.metadata,
      )
    }
  }

  private companion object {
    /**
     * The order of these names fixes the indices 0 to 10 used by the when branches in fromJson, so
     * adding or reordering a name means updating those branches and the bit positions together.
     */
    val OPTIONS: JsonReader.Options = JsonReader.Options.of("name", "amount", "currency",
        "description", "sku", "quantity", "type", "image_uri", "item_uri", "product_code",
        "metadata")
  }
}
