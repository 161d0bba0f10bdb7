/*
 * Moshi adapter that converts Handoff to and from a JSON object keyed by its property names.
 * fromJson reads each known key into a local and flags the optional ones as seen. It then checks
 * that link and event are present, builds a Handoff and copies in only the flagged values, so
 * unseen keys keep the constructor defaults. toJson writes all seven properties in constructor
 * order, handing product, params, event and error to adapters obtained from the Moshi instance at
 * construction.
 */
package co.syvelix.data.model.webview

import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

internal class KotshiHandoffJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Handoff>("KotshiJsonAdapter(Handoff)") {
  private val productTypeAdapter: JsonAdapter<ProductType> = moshi.adapter(ProductType::class.java)

  /**
   * Params are read as a JSON object that maps strings to strings.
   */
  private val stringStringMapAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))

  private val eventAdapter: JsonAdapter<co.syvelix.data.model.Event> = moshi.adapter(co.syvelix.data.model.Event::class.java)

  private val handoffErrorAdapter: JsonAdapter<HandoffError> = moshi.adapter(HandoffError::class.java)

  override fun fromJson(reader: JsonReader): Handoff? {
    // A JSON null token returns null rather than a Handoff.
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
    var _product: ProductType? = null
    var _link: String? = null
    var _params: Map<String, String>? = null
    var _responseCode: Int? = null
    var _success: Boolean? = null
    var _event: co.syvelix.data.model.Event? = null
    var _error: HandoffError? = null
    var isProductSet = false
    var isParamsSet = false
    var isResponseCodeSet = false
    var isSuccessSet = false
    var isErrorSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(NAMES_TO_OPTIONS)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          _product = productTypeAdapter.fromJson(reader)
          isProductSet = true
        }
        1 -> {
            // A null link leaves _link unset, so it fails the required check later.
            if (reader.peek() == JsonReader.Token.NULL) {
              reader.skipValue()
            } else {
              _link = reader.nextString()
            }
        }
        2 -> {
                _params = stringStringMapAdapter.fromJson(reader)
                isParamsSet = true
        }
        3 -> {
            // A null responseCode or success is skipped, which keeps the defaults 0 and true.
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
            } else {
                _responseCode = reader.nextInt()
                isResponseCodeSet = true
            }
        }
        4 -> {
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
            } else {
                _success = reader.nextBoolean()
                isSuccessSet = true
            }
        }
        5 -> {
                // Event has no set flag because it is required and checked after the loop.
                _event = eventAdapter.fromJson(reader)
        }
        6 -> {
                _error = handoffErrorAdapter.fromJson(reader)
                isErrorSet = true
        }
        else -> { /* Skip */ }
      }
    }
    reader.endObject()
    var missingProperty: StringBuilder? = null
    // Missing names build up into one message, so when both are absent, link and event are
    // reported together.
    if (_link == null) {
      missingProperty = missingProperty.appendNullableError("link")
    }
    if (_event == null) {
      missingProperty = missingProperty.appendNullableError("event")
    }
    // If anything is missing, the parse throws NullPointerException instead of returning a partial
    // Handoff.
    if (missingProperty != null) throw NullPointerException(missingProperty.toString())
    // Only the required fields go to the constructor; copy applies the rest below.
    val result = Handoff(link = _link ?: throw NullPointerException(),
        event = _event ?: throw NullPointerException())
    // For example, JSON with only link, event and responseCode 401 gives product null, params
    // null, success true and error null.
    return result.copy(product = if (isProductSet) _product else result.product, params =
        if (isParamsSet) _params else result.params, responseCode = if (isResponseCodeSet) _responseCode ?:
        throw NullPointerException() else result.responseCode, success = if (isSuccessSet) _success ?:
        throw NullPointerException() else result.success, error = if (isErrorSet) _error else result.error)
  }

  /**
   * A null Handoff is written as a JSON null.
   */
  override fun toJson(writer: JsonWriter, value: Handoff?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("product")
    productTypeAdapter.toJson(writer, value.product)
    writer.name("link")
    writer.value(value.link)
    writer.name("params")
    stringStringMapAdapter.toJson(writer, value.params)
    writer.name("responseCode")
    writer.value(value.responseCode)
    writer.name("success")
    writer.value(value.success)
    writer.name("event")
    eventAdapter.toJson(writer, value.event)
    writer.name("error")
    handoffErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }

  private companion object {
    private val NAMES_TO_OPTIONS = JsonReader.Options.of("product", "link", "params", "responseCode",
        "success", "event", "error")
  }
}
