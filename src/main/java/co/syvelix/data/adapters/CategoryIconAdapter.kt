package co.syvelix.data.adapters

import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.util.logNonFatalException
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

object CategoryIconAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): CategoryIcon? {
        try {
            var id: String? = null
            // A missing name or value throws on access, which is caught and gives null. The id may
            // be absent.
            lateinit var name: String
            lateinit var value: String
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "id" -> id = reader.nextString()
                    "name" -> name = reader.nextString()
                    "value" -> value = "${reader.nextString()}.svg"
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return CategoryIcon(
                id = id,
                name = name,
                url = value
            )
        } catch (e: Exception) { logNonFatalException(e) }
        return null
    }

    @ToJson
    fun toJson(icon: CategoryIcon): String { throw UnsupportedOperationException() }
}
