/*
 * Converts QrCheckoutOrderResponse.QrOrderResponse to and from JSON with Moshi, as a flat object
 * of twelve keys. Plain fields are read and written directly on the reader and writer. The items,
 * shipping and media fields go to adapters taken from the Moshi instance once, at construction.
 * fromJson stores each known key in a local and skips unknown keys. It then checks that amount and
 * currency were found before building the object, and every other field may stay null.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiQrCheckoutOrderResponse_QrOrderResponseJsonAdapter(moshi: Moshi) :
  NamedJsonAdapter<QrCheckoutOrderResponse.QrOrderResponse>("KotshiJsonAdapter(QrCheckoutOrderResponse.QrOrderResponse)") {

  /**
   * Types.newParameterizedType builds the generic List<QrOrderItem> type, because a plain class
   * literal loses the element type; Moshi then gives an adapter for the whole list.
   */
  private val qrOrderItemListAdapter: JsonAdapter<List<QrOrderItem>> =
      moshi.adapter<List<QrOrderItem>>(Types.newParameterizedType(List::class.java, QrOrderItem::class.javaObjectType))
  private val shippingAdapter: JsonAdapter<Shipping> = moshi.adapter(Shipping::class.javaObjectType)
  private val qrCheckoutOrderResponseQrOrderResponseMediaAdapter: JsonAdapter<QrCheckoutOrderResponse.QrOrderResponse.Media> =
      moshi.adapter(QrCheckoutOrderResponse.QrOrderResponse.Media::class.javaObjectType)

  /**
   * Writes the keys in the same order as OPTIONS. A null field still gets its name written, and
   * the writer's serializeNulls setting decides whether that key appears in the output.
   */
  override fun toJson(writer: JsonWriter, value: QrCheckoutOrderResponse.QrOrderResponse?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("reference")
    writer.value(value.reference)
    writer.name("amount")
    writer.value(value.amount)
    writer.name("currency")
    writer.value(value.currency)
    writer.name("created")
    writer.value(value.created)
    writer.name("id")
    writer.value(value.id)
    writer.name("items")
    qrOrderItemListAdapter.toJson(writer, value.items)
    // The key "selected_shipping_method" must match entry 6 of OPTIONS, or written JSON will not
    // read back into selectedShippingMethod.
    writer.name("selected_shipping_method")
    writer.value(value.selectedShippingMethod)
    writer.name("shipping")
    shippingAdapter.toJson(writer, value.shipping)
    writer.name("status")
    writer.value(value.status)
    writer.name("cart_reference")
    writer.value(value.cartReference)
    writer.name("updated")
    writer.value(value.updated)
    writer.name("media")
    qrCheckoutOrderResponseQrOrderResponseMediaAdapter.toJson(writer, value.media)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): QrCheckoutOrderResponse.QrOrderResponse? {
    // A top-level JSON null gives a null result, so the amount and currency checks never run for
    // it.
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var reference: String? = null
    var amount: String? = null
    var currency: String? = null
    var created: Int? = null
    var id: String? = null
    var items: List<QrOrderItem>? = null
    var selectedShippingMethod: String? = null
    var shipping: Shipping? = null
    var status: String? = null
    var cartReference: String? = null
    var updated: Int? = null
    var media: QrCheckoutOrderResponse.QrOrderResponse.Media? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null is skipped and leaves the field as it was
      when (reader.selectName(OPTIONS)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else reference = reader.nextString()
        1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else amount = reader.nextString()
        2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else currency = reader.nextString()
        // nextInt throws JsonDataException for a number that is not an exact 32-bit value, such as
        // 3000000000 or 1.5, and that fails the whole parse.
        3 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else created = reader.nextInt()
        4 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else id = reader.nextString()
        // Nested values, nulls included, go straight to the delegate adapter, so that adapter
        // decides what a JSON null becomes here; it is not skipped as it is for plain fields.
        5 -> items = qrOrderItemListAdapter.fromJson(reader)
        6 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else selectedShippingMethod = reader.nextString()
        7 -> shipping = shippingAdapter.fromJson(reader)
        8 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else status = reader.nextString()
        9 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else cartReference = reader.nextString()
        10 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else updated = reader.nextInt()
        11 -> media = qrCheckoutOrderResponseQrOrderResponseMediaAdapter.fromJson(reader)
        -1 -> {
          // selectName returns -1 without consuming an unknown name, so both the name and its
          // value must be skipped to reach the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are gathered into one message before throwing. A body such as
    // {"reference":"r"} therefore names both amount and currency in a single NullPointerException.
    var error: StringBuilder? = null
    if (amount == null) {
      error = KotshiUtils.appendNullableError(error, "amount")
    }
    if (currency == null) {
      error = KotshiUtils.appendNullableError(error, "currency")
    }
    if (error != null) {
      throw NullPointerException(error.toString())
    }
    return QrCheckoutOrderResponse.QrOrderResponse(
        reference = reference,
        amount = amount!!,
        currency = currency!!,
        created = created,
        id = id,
        items = items,
        selectedShippingMethod = selectedShippingMethod,
        shipping = shipping,
        status = status,
        cartReference = cartReference,
        updated = updated,
        media = media
    )
  }

  companion object {
    /**
     * Each branch index in fromJson is the position of its key here, so inserting or reordering a
     * name shifts every later branch.
     */
    private val OPTIONS: JsonReader.Options = JsonReader.Options.of("reference", "amount", "currency", "created", "id", "items", "selected_shipping_method", "shipping", "status", "cart_reference", "updated", "media")
  }
}
