/*
 * Converts SignUpProperties to and from a JSON object with string keys "link", "username" and
 * "password". Writing emits all three keys in a fixed order. Reading accepts them in any order,
 * drops unknown keys, and throws if any of the three is missing or JSON null. OPTIONS and the
 * names written in toJson must agree for output to read back.
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiSignUpPropertiesJsonAdapter: NamedJsonAdapter<SignUpProperties>("KotshiJsonAdapter(SignUpProperties)") {

    override fun toJson(writer: JsonWriter, value: SignUpProperties?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("link")
        writer.value(value.link)
        writer.name("username")
        writer.value(value.usernameKey)
        writer.name("password")
        writer.value(value.passwordKey)
        writer.endObject()
    }


    override fun fromJson(reader: JsonReader): SignUpProperties? {
        // A top-level JSON null returns null without opening an object.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var link: String? = null
        var usernameKey: String? = null
        var passwordKey: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices 0, 1 and 2 follow the order in OPTIONS, so reordering that list would swap
            // link, usernameKey and passwordKey.
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    // Null values are skipped rather than stored, so the property still counts as
                    // missing.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        link = reader.nextString()
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        usernameKey = reader.nextString()
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        passwordKey = reader.nextString()
                    }
                }
                -1 -> {
                    // skipName and skipValue together consume an unrecognised key and its entire
                    // value, including nested objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All absent properties are collected before throwing. For example, input {"link":"a"}
        // ends with both usernameKey and passwordKey in the single NullPointerException message.
        var _missingProperties: StringBuilder? = null
        if (link == null) {
            _missingProperties = _missingProperties.appendNullableError("link")
        }
        if (usernameKey == null) {
            _missingProperties = _missingProperties.appendNullableError("usernameKey")
        }
        if (passwordKey == null) {
            _missingProperties = _missingProperties.appendNullableError("passwordKey")
        }
        if (_missingProperties != null) {
            throw NullPointerException(_missingProperties.toString())
        }
        val _result = SignUpProperties(link = link!!, usernameKey = usernameKey!!, passwordKey = passwordKey!!)
        return _result
    }

    private companion object {
        val OPTIONS: JsonReader.Options = JsonReader.Options.of("link", "username", "password")
    }
}
