/*
 * Converts Tracking values to and from JSON objects with the keys number, uri and carrier, for
 * Moshi. toJson writes the three keys in a fixed order. fromJson reads the keys in any order into
 * local variables and builds Tracking only after the object closes.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiTrackingJsonAdapter : NamedJsonAdapter<Tracking>("KotshiJsonAdapter(Tracking)") {

    override fun toJson(writer: JsonWriter, value: Tracking?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("number")
        writer.value(value.number)
        writer.name("uri")
        writer.value(value.uri)
        writer.name("carrier")
        writer.value(value.carrier)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Tracking? {
        // A top-level JSON null gives a null Tracking instead of an object.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var number: String? = null
        var uri: String? = null
        var carrier: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, so the branch numbers must match
            // the order of the names there; any other key gives -1.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is skipped and leaves the field null; if a key repeats, the
                    // later value replaces the earlier one.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        continue
                    }
                    number = reader.nextString()
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        continue
                    }
                    uri = reader.nextString()
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        continue
                    }
                    carrier = reader.nextString()
                }
                -1 -> {
                    // Keys that are not in options are dropped along with their values, so extra
                    // fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys that never appeared stay null, so an empty object {} yields Tracking(null, null,
        // null).
        return Tracking(number, uri, carrier)
    }

    private companion object {
        val options: JsonReader.Options = JsonReader.Options.of("number", "uri", "carrier")
    }
}
