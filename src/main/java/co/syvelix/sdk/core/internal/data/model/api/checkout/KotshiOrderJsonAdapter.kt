/*
 * Converts an Order to and from a snake_case JSON object, handing currency, items, metadata,
 * shipping, status and media to adapters taken from the Moshi instance at construction. Writing
 * emits every property in one fixed key order. Reading gathers recognised keys into locals and,
 * for most keys, records in bit flags that the key appeared. It requires only amount, then builds
 * an Order from constructor defaults and copies in the values whose keys were seen.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.OrderStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

internal class KotshiOrderJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<Order>("KotshiJsonAdapter(Order)") {
  private val currencyAdapter: JsonAdapter<Currency?> = moshi.adapter(Currency::class.java)

  private val orderItemListAdapter: JsonAdapter<List<OrderItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OrderItem::class.java))

  private val stringAnyMapAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(
          Types.newParameterizedType(
              Map::class.java,
              String::class.java,
              Any::class.java,
          ))

  private val shippingAdapter: JsonAdapter<Shipping?> = moshi.adapter(Shipping::class.java)

  private val orderStatusAdapter: JsonAdapter<OrderStatus?> = moshi.adapter(OrderStatus::class.java)

  private val mediaAdapter: JsonAdapter<Media> = moshi.adapter(Media::class.java)

  companion object {
    // selectName returns a name's position in this list, so the when branches in fromJson rely on
    // this exact order; reordering names would send values to the wrong locals.
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "reference",
            "amount",
            "currency",
            "created",
            "email",
            "id",
            "items",
            "metadata",
            "selected_shipping_method",
            "shipping",
            "status",
            "cart_reference",
            "updated",
            "media",
        )
  }

  /**
   * A null Order becomes JSON null; otherwise each property is written under its key, with nested
   * values serialised by the matching adapter.
   */
  override fun toJson(writer: JsonWriter, value: Order?) {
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
    currencyAdapter.toJson(writer, value.currency)
    writer.name("created")
    writer.value(value.created)
    writer.name("email")
    writer.value(value.email)
    writer.name("id")
    writer.value(value.id)
    writer.name("items")
    orderItemListAdapter.toJson(writer, value.items)
    writer.name("metadata")
    stringAnyMapAdapter.toJson(writer, value.metadata)
    writer.name("selected_shipping_method")
    writer.value(value.selectedShippingMethod)
    writer.name("shipping")
    shippingAdapter.toJson(writer, value.shipping)
    writer.name("status")
    orderStatusAdapter.toJson(writer, value.status)
    writer.name("cart_reference")
    writer.value(value.cartReference)
    writer.name("updated")
    writer.value(value.updated)
    writer.name("media")
    mediaAdapter.toJson(writer, value.media)
    writer.endObject()
  }

  /**
   * A JSON null returns null. A repeated key overwrites the earlier value, except that a later
   * null leaves an earlier string or number in place, because the null branch only skips.
   */
  override fun fromJson(reader: JsonReader): Order? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
    var _reference: String? = null
    var _amount: String? = null
    var _currency: Currency? = null
    var _created: Int = 0
    var _email: String? = null
    var _id: String? = null
    var _items: List<OrderItem>? = null
    var _metadata: Map<String, Any?>? = null
    var _selectedShippingMethod: String? = null
    var _shipping: Shipping? = null
    var _status: OrderStatus? = null
    var _cartReference: String? = null
    var _updated: Int? = null
    var _media: Media? = null
    // Each flag records that its key was seen. The number after set does not always match the
    // option index, and set13 holds two bits: 0x1 for updated and 0x2 for media.
    var set0: Int = 0
    var set3: Int = 0
    var set5: Int = 0
    var set6: Int = 0
    var set7: Int = 0
    var set8: Int = 0
    var set9: Int = 0
    var set10: Int = 0
    var set11: Int = 0
    var set12: Int = 0
    var set13: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _reference = reader.nextString()
          }
          // The flag is set even when the value was null, so an explicit null replaces the
          // constructor default for reference with null.
          set0 = set0 or 0x1
        }

        // amount has no flag: a null or absent value leaves _amount null, which the required check
        // after the loop turns into an exception.
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _amount = reader.nextString()
          }
        }

        // currency has no flag; the final copy keeps the default whenever _currency is null, so an
        // absent key and an explicit null behave alike.
        2 -> _currency = currencyAdapter.fromJson(reader)
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _created = reader.nextInt()
            // Unlike most fields, this flag is set only for a non-null value, so "created": null
            // keeps the constructor default rather than the placeholder 0.
            set3 = set3 or 0x1
          }
        }

        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _email = reader.nextString()
          }
          set5 = set5 or 0x1
        }

        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _id = reader.nextString()
          }
          // The flag is set on null too, but the copy falls back to the default through ?:, so a
          // null id also keeps the default.
          set6 = set6 or 0x1
        }

        6 -> {
          _items = orderItemListAdapter.fromJson(reader)
          set7 = set7 or 0x1
        }

        7 -> {
          _metadata = stringAnyMapAdapter.fromJson(reader)
          set8 = set8 or 0x1
        }

        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _selectedShippingMethod = reader.nextString()
          }
          set9 = set9 or 0x1
        }

        9 -> {
          _shipping = shippingAdapter.fromJson(reader)
          set10 = set10 or 0x1
        }

        10 -> {
          _status = orderStatusAdapter.fromJson(reader)
          set11 = set11 or 0x1
        }

        11 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _cartReference = reader.nextString()
          }
          set12 = set12 or 0x1
        }

        12 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _updated = reader.nextInt()
          }
          // Here the flag is set on null, so for {"amount":"10","created":null,"updated":null}
          // created keeps its default while updated becomes null.
          set13 = set13 or 0x1
        }

        13 -> {
          _media = mediaAdapter.fromJson(reader)
          set13 = set13 or 0x2
        }
        -1 -> {
          // Unknown keys return -1; the name and its whole value, nested or not, are skipped so
          // the loop stays aligned.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var missingProperty: StringBuilder? = null
    // Only amount is checked; if it is missing or null, appendNullableError builds the exception
    // message from the Kotlin property name.
    if (_amount == null) {
      missingProperty = missingProperty.appendNullableError("amount")
    }
    if (missingProperty != null) {
      throw NullPointerException(missingProperty.toString())
    }
    // Building with only amount lets the Order constructor supply every other default, and copy
    // then swaps in a parsed value for each field whose flag shows its key was present.
    val __result = Order(amount = _amount!!)
    return __result.copy(
        reference = if (set0 and 0x1 == 0) __result.reference else _reference,
        currency = if (_currency == null) __result.currency else _currency,
        created = if (set3 and 0x1 == 0) __result.created else _created,
        email = if (set5 and 0x1 == 0) __result.email else _email,
        id = if (set6 and 0x1 == 0) __result.id else _id ?: __result.id,
        items = if (set7 and 0x1 == 0) __result.items else _items,
        metadata = if (set8 and 0x1 == 0) __result.metadata else _metadata,
        selectedShippingMethod =
            if (set9 and 0x1 == 0) __result.selectedShippingMethod else _selectedShippingMethod,
        shipping = if (set10 and 0x1 == 0) __result.shipping else _shipping,
        status = if (set11 and 0x1 == 0) __result.status else _status,
        cartReference = if (set12 and 0x1 == 0) __result.cartReference else _cartReference,
        updated = if (set13 and 0x1 == 0) __result.updated else _updated,
        media = if (set13 and 0x2 == 0) __result.media else _media,
    )
  }
}
