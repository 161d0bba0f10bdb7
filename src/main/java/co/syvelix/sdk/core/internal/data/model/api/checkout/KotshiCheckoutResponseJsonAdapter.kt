/*
 * Converts a checkout response between JSON and the CheckoutResponse model using Moshi's streaming
 * reader and writer. The nested media and order objects go to adapters obtained from the Moshi
 * instance at construction. The id and status strings are read and written directly. Reading
 * gathers fields in any order into locals. It then checks that id, status and order are all
 * present and non-null before building the model, so a partial response fails with one exception
 * naming every missing field.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiCheckoutResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutResponse>("KotshiJsonAdapter(CheckoutResponse)") {
  /**
   * Resolved once per adapter instance so each parse reuses the same delegate; the Moshi instance
   * must be able to supply adapters for Media and Order when this adapter is constructed.
   */
  private val mediaAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.Media> = moshi.adapter<co.syvelix.sdk.core.internal.data.model.api.checkout.Media>(co.syvelix.sdk.core.internal.data.model.api.checkout.Media::class.java)

  private val orderAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.checkout.Order> = moshi.adapter<co.syvelix.sdk.core.internal.data.model.api.checkout.Order>(co.syvelix.sdk.core.internal.data.model.api.checkout.Order::class.java)

  override fun toJson(writer: JsonWriter, value: CheckoutResponse?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id")
    writer.value(value.id)
    writer.name("media")
    mediaAdapter.toJson(writer, value.media)
    writer.name("status")
    writer.value(value.status)
    writer.name("order")
    orderAdapter.toJson(writer, value.order)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): CheckoutResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var _id: String? = null
    var _media: Media? = null
    var _status: String? = null
    var _order: Order? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched key in OPTIONS, or -1 when none match, so the
      // branch numbers must follow the order of the names listed there.
      when (reader.selectName(OPTIONS)) {
        0 -> {
          // A JSON null is skipped and the local stays null, so it is treated exactly like an
          // absent key and reported below.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _id = reader.nextString()
          }
        }
        1 -> {
          // Media is not checked after the loop, so a missing or null media stays null in the
          // result.
          _media = mediaAdapter.fromJson(reader)
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _status = reader.nextString()
          }
        }
        3 -> {
          _order = orderAdapter.fromJson(reader)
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
    if (_id == null) {
      result = KotshiUtils.appendNullableError(result, "id")
    }
    if (_status == null) {
      result = KotshiUtils.appendNullableError(result, "status")
    }
    if (_order == null) {
      result = KotshiUtils.appendNullableError(result, "order")
    }
    // For example, a body holding only "id" throws a single NullPointerException whose message
    // names both status and order.
    if (result != null) {
      throw NullPointerException(result.toString())
    } else {
      return co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutResponse(
        id = _id!!,
        media = _media,
        status = _status!!,
        order = _order!!,
      )
    }
  }

  private companion object {
    val OPTIONS: JsonReader.Options = JsonReader.Options.of("id", "media", "status", "order")
  }
}
