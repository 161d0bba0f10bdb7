/*
 * Reads a category icon object from a peeked copy of the reader and builds the url by appending
 * .svg to value. The real reader skips the whole value in finally, so the stream advances whether
 * parsing succeeds or fails. Failures are logged and return null.
 */
package co.syvelix.data.adapters

import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.util.logNonFatalException
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

object CategoryIconAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): CategoryIcon? {
        val peeked = reader.peekJson()
        try {
            var id: String? = null
            // If name or value is missing, its lateinit stays unset and reading it throws, so the
            // result is null. Only id may be absent.
            lateinit var name: String
            lateinit var value: String
            peeked.beginObject()
            while (peeked.hasNext()) {
                when (peeked.nextName()) {
                    "id" -> id = peeked.nextString()
                    "name" -> name = peeked.nextString()
                    "value" -> value = "${peeked.nextString()}.svg"
                    else -> peeked.skipValue()
                }
            }
            peeked.endObject()
            return CategoryIcon(
                id = id,
                name = name,
                url = value
            )
        } catch (e: Exception) { logNonFatalException(e) } finally { reader.skipValue() }
        return null
    }

    @ToJson
    fun toJson(icon: CategoryIcon): String { throw UnsupportedOperationException() }
}
