/*
 * Converts VirtualCardTokenizeUserAddress, which has eight string fields, to and from a flat JSON
 * object. Writing emits the names in a fixed order. Reading accepts them in any order, skips
 * unknown keys, and treats explicit nulls like missing keys. No field is required, so every
 * property of the result can be null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * The constructor takes no Moshi instance because every field is a string, so no nested adapter
 * needs to be looked up.
 */
internal class KotshiVirtualCardTokenizeUserAddressJsonAdapter : NamedJsonAdapter<VirtualCardTokenizeUserAddress>("KotshiJsonAdapter(VirtualCardTokenizeUserAddress)") {
    /**
     * A null address is written as a JSON null rather than as an empty object.
     */
    override fun toJson(writer: JsonWriter, value: VirtualCardTokenizeUserAddress?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("name")
        // Each name is written before its value, since the writer needs a pending name before a
        // value inside an object.
        writer.value(value.name)
        writer.name("address1")
        writer.value(value.address1)
        writer.name("address2")
        writer.value(value.address2)
        writer.name("city")
        writer.value(value.city)
        writer.name("state")
        writer.value(value.state)
        writer.name("zip")
        writer.value(value.zip)
        writer.name("country")
        writer.value(value.country)
        writer.name("phone")
        writer.value(value.phone)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): VirtualCardTokenizeUserAddress? {
        // A top-level JSON null is consumed and returned as null.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<VirtualCardTokenizeUserAddress?>()
        var name: String? = null
        var address1: String? = null
        var address2: String? = null
        var city: String? = null
        var state: String? = null
        var zip: String? = null
        var country: String? = null
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value is skipped, leaving name null as if the key were absent.
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    name = reader.nextString()
                }
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    address1 = reader.nextString()
                }
                2 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    address2 = reader.nextString()
                }
                3 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    city = reader.nextString()
                }
                4 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    state = reader.nextString()
                }
                5 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    zip = reader.nextString()
                }
                6 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    country = reader.nextString()
                }
                7 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    phone = reader.nextString()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the unknown name and its value keeps the loop on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields that were missing or sent as null reach the constructor as null; for example,
        // {"city":"X"} leaves the other seven properties null.
        return VirtualCardTokenizeUserAddress(
                name = name,
                address1 = address1,
                address2 = address2,
                city = city,
                state = state,
                zip = zip,
                country = country,
                phone = phone
        )
    }

    private companion object {
        /**
         * The names map to indices 0 through 7 in this order, from name to phone.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("name", "address1", "address2", "city", "state", "zip", "country", "phone")
    }
}
