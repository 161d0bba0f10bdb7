/*
 * Moshi adapter that reads and writes HandoffError as a JSON object with the keys message and
 * event. fromJson collects the matched keys into locals with set flags, then copies them onto a
 * default HandoffError, so absent keys keep the constructor defaults. toJson writes both keys in a
 * fixed order and hands event to the Event adapter.
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiHandoffErrorJsonAdapter(moshi: Moshi) : NamedJsonAdapter<HandoffError>("KotshiJsonAdapter(HandoffError)") {
  private val eventAdapter: JsonAdapter<co.syvelix.data.model.Event> = moshi.adapter(co.syvelix.data.model.Event::class.java)

  override fun fromJson(reader: JsonReader): HandoffError? {
    // A JSON null yields a null HandoffError instead of an object.
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
    var _message: String? = null
    var _event: co.syvelix.data.model.Event? = null
    var isMessageSet = false
    var isEventSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(NAMES_TO_OPTIONS)) {
        -1 -> {
          // Keys other than message and event are consumed whole and ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
                // A null message is skipped but still marked as set, so message stays null.
                if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
                } else {
                  _message = reader.nextString()
                }
                isMessageSet = true
        }
        1 -> {
                _event = eventAdapter.fromJson(reader)
                isEventSet = true
        }
        else -> {
          // Do Nothing
        }
      }
    }
    reader.endObject()
    val result = HandoffError()
    return result.copy(message = if (isMessageSet) _message else result.message, event = if (isEventSet) _event else result.event)
  }

  override fun toJson(writer: JsonWriter, value: HandoffError?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("message")
    writer.value(value.message)
    writer.name("event")
    eventAdapter.toJson(writer, value.event)
    writer.endObject()
  }

  private companion object {
    private val NAMES_TO_OPTIONS = JsonReader.Options.of("message", "event")
  }
}
