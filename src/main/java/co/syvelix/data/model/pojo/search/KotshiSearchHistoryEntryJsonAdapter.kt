/*
 * Converts SearchHistoryEntry to and from a JSON object with the keys item and time, and hands
 * item to the Moshi adapter for SearchItemResult. On reading, item is required. A missing or null
 * time keeps the constructor default.
 */
package co.syvelix.data.model.pojo.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiSearchHistoryEntryJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<SearchHistoryEntry>("KotshiJsonAdapter(SearchHistoryEntry)"
    ) {
  private val searchItemResultAdapter: JsonAdapter<SearchItemResult> =
      moshi.adapter<SearchItemResult>(SearchItemResult::class.javaObjectType
      )

  public override fun toJson(writer: JsonWriter, value: SearchHistoryEntry?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("item")
    searchItemResultAdapter.toJson(writer, value.item)
    writer.name("time")
    writer.value(value.time)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): SearchHistoryEntry? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<SearchHistoryEntry>()
    }
    // Gathers the names of required properties that came out null, so one exception can list them
    // all.
    var builderMissingProps: StringBuilder? = null
    var item: SearchItemResult? = null
    var time: Long = 0L
    // Time is a primitive, so a separate flag is needed: 0 could be a real value and cannot signal
    // absence.
    var time__isPresent = false
    reader.beginObject()
    while (reader.hasNext()) {
      // The index follows the order of options: 0 is item, 1 is time, and -1 is any other key,
      // which is skipped along with its value.
      when(reader.selectName(options)) {
        0 -> { item = searchItemResultAdapter.fromJson(reader) }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            time = reader.nextLong()
            time__isPresent = true
          }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (item == null) {
      builderMissingProps = KotshiUtils.appendNullableError(builderMissingProps, "item")
    }
    if (builderMissingProps != null) {
      throw NullPointerException(builderMissingProps.toString())
    }
    val _result = SearchHistoryEntry(item!!)
    // The entry is built first with item only, so time takes its default of the current
    // millisecond clock. The parsed time then replaces it if one was read. For example, "time":5
    // yields 5, while no time key yields the parse moment.
    return _result.copy(
      time = if (time__isPresent)
      time
      else
      _result.time
    )
  }

  public companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("item", "time")
  }
}
