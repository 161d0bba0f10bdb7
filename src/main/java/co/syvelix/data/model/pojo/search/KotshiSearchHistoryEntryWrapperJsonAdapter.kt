/*
 * Converts SearchHistoryEntryWrapper to and from a JSON object whose single key, entries, holds an
 * array. Each element is handled by the Moshi adapter obtained for List<SearchHistoryEntry>.
 * Reading throws NullPointerException when entries is absent or null, and unknown keys are
 * skipped.
 */
package co.syvelix.data.model.pojo.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiSearchHistoryEntryWrapperJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<SearchHistoryEntryWrapper>("KotshiJsonAdapter(SearchHistoryEntryWrapper)"
    ) {
  /**
   * A parameterized List<SearchHistoryEntry> type is built so Moshi can supply a list adapter that
   * knows the element type.
   */
  private val searchHistoryEntryListAdapter: JsonAdapter<List<SearchHistoryEntry>> =
      moshi.adapter<List<SearchHistoryEntry>>(Types.newParameterizedType(List::class.java,
      SearchHistoryEntry::class.javaObjectType))

  public override fun toJson(writer: JsonWriter, value: SearchHistoryEntryWrapper?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("entries")
    searchHistoryEntryListAdapter.toJson(writer, value.entries)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): SearchHistoryEntryWrapper? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<SearchHistoryEntryWrapper>()
    }
    var builderMissingProps: StringBuilder? = null
    var entries: List<SearchHistoryEntry>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when(reader.selectName(options)) {
        0 -> { entries = searchHistoryEntryListAdapter.fromJson(reader) }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key and a JSON null both leave this null, so an empty history must be written as
    // an empty array, not left out.
    if (entries == null) {
      builderMissingProps = KotshiUtils.appendNullableError(builderMissingProps, "entries")
    }
    if (builderMissingProps != null) {
      throw NullPointerException(builderMissingProps.toString())
    }
    return SearchHistoryEntryWrapper(entries!!)
  }

  public companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("entries")
  }
}
