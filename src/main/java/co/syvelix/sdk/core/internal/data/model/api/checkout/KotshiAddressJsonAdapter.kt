/*
 * Converts Address values to and from JSON objects with Moshi. toJson writes all eight fields
 * under fixed snake_case keys. fromJson matches keys against the shared options table, collects
 * each value in a local, and then checks that city, country, line1, postal_code and state are
 * present. It builds the Address from those five and overlays line2, given_name and last_name only
 * when their keys appeared. The index order of options must match the when branches in fromJson,
 * since selectName returns positions in that list.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Stateless adapter, so one instance can serve any number of reads and writes.
 */
internal class KotshiAddressJsonAdapter : NamedJsonAdapter<Address>("KotshiJsonAdapter(Address)") {
    override fun toJson(writer: JsonWriter, value: Address?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject()
        writer.name("city")
        writer.value(value.city)
        writer.name("country")
        writer.value(value.country)
        writer.name("line1")
        writer.value(value.line1)
        writer.name("line2")
        writer.value(value.line2)
        writer.name("postal_code")
        writer.value(value.postalCode)
        writer.name("state")
        writer.value(value.state)
        writer.name("given_name")
        writer.value(value.givenName)
        writer.name("last_name")
        writer.value(value.lastName)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Address? {
        if (reader.peek() == JsonReader.Token.NULL) { return reader.nextNull() }
        var _cityJson: String? = null
        var _countryJson: String? = null
        var _line1Json: String? = null
        var _line2Json: String? = null
        var _postalCodeJson: String? = null
        var _stateJson: String? = null
        var _givenNameJson: String? = null
        var _lastNameJson: String? = null
        // These flags record whether an optional key appeared at all, separately from its value,
        // so that an explicit JSON null can be told apart from an absent key.
        var _mask_line2: Boolean = false
        var _mask_givenName: Boolean = false
        var _mask_lastName: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key, which is
            // then skipped with its value. A repeated key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // For a required field, a JSON null is skipped and the local stays null, so it
                // fails the check below just as a missing key would.
                0 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _cityJson = reader.nextString() } }
                1 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _countryJson = reader.nextString() } }
                2 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _line1Json = reader.nextString() } }
                // The mask is set even when the value is null. For example, {"line2": null} gives
                // _line2Json null with the mask true, so the copy below stores null instead of the
                // constructor default.
                3 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _line2Json = reader.nextString() }; _mask_line2 = true }
                4 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _postalCodeJson = reader.nextString() } }
                5 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _stateJson = reader.nextString() } }
                6 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _givenNameJson = reader.nextString() }; _mask_givenName = true }
                7 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { _lastNameJson = reader.nextString() }; _mask_lastName = true }
            }
        }
        reader.endObject()
        // Every missing required field is appended to one builder, so a single
        // NullPointerException names them all. For example, an object with neither city nor state
        // reports both. The name used here is the property name postalCode, not the JSON key.
        val exception = run { var builder: StringBuilder? = null
            if (_cityJson == null) { builder = KotshiUtils.appendNullableError(builder, "city") }
            if (_countryJson == null) { builder = KotshiUtils.appendNullableError(builder, "country") }
            if (_line1Json == null) { builder = KotshiUtils.appendNullableError(builder, "line1") }
            if (_postalCodeJson == null) { builder = KotshiUtils.appendNullableError(builder, "postalCode") }
            if (_stateJson == null) { builder = KotshiUtils.appendNullableError(builder, "state") }
            builder }?.let { throw NullPointerException(it.toString()) }
        // The casts below cannot fail, because the check above has already thrown for any null
        // required local.
        @Suppress("UNCHECKED_CAST")
        var _result = Address(city = _cityJson as String, country = _countryJson as String, line1 = _line1Json as String, postalCode = _postalCodeJson as String, state = _stateJson as String)
        // Copy only when an optional key was seen. Otherwise the constructor defaults for line2,
        // givenName and lastName stay as they are.
        if (_mask_line2 || _mask_givenName || _mask_lastName) {
            _result = _result.copy(
                line2 = if (_mask_line2) _line2Json else _result.line2,
                givenName = if (_mask_givenName) _givenNameJson else _result.givenName,
                lastName = if (_mask_lastName) _lastNameJson else _result.lastName
            )
        }
        return _result
    }
    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of("city","country","line1","line2","postal_code","state","given_name","last_name")
    }
}
