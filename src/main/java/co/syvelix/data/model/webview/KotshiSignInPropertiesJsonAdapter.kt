/*
 * Converts SignInProperties to and from a JSON object whose keys "username", "password" and
 * "signin_button" hold its three strings. toJson writes the three keys in a fixed order. fromJson
 * reads keys in any order, ignores unknown ones, and then rejects the object if any of the three
 * strings is absent or null. The key names in toJson must stay identical to those in OPTIONS, or
 * written JSON will not read back.
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiSignInPropertiesJsonAdapter: NamedJsonAdapter<SignInProperties>("KotshiJsonAdapter(SignInProperties)") {

    /**
     * A null value is written as a JSON null rather than as an empty object.
     */
    override fun toJson(writer: JsonWriter, value: SignInProperties?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("username")
        writer.value(value.usernameInputId)
        writer.name("password")
        writer.value(value.passwordInputId)
        writer.name("signin_button")
        writer.value(value.signInButtonId)
        writer.endObject()
    }


    override fun fromJson(reader: JsonReader): SignInProperties? {
        // A top-level JSON null returns null instead of throwing.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var usernameInputId: String? = null
        var passwordInputId: String? = null
        var signInButtonId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in OPTIONS, or -1 for any other key; a repeated
            // key overwrites the earlier value.
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    // A JSON null is skipped, which leaves the variable null so that it is
                    // reported as missing below.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        usernameInputId = reader.nextString()
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        passwordInputId = reader.nextString()
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        signInButtonId = reader.nextString()
                    }
                }
                -1 -> {
                    // An unknown key is dropped together with its whole value, so extra fields do
                    // not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The builder stays null until a check fails. Every missing name is gathered so that one
        // exception lists them all; for example, input with only "password" names both
        // usernameInputId and signInButtonId.
        var _missingProperties: StringBuilder? = null
        if (usernameInputId == null) {
            _missingProperties = _missingProperties.appendNullableError("usernameInputId")
        }
        if (passwordInputId == null) {
            _missingProperties = _missingProperties.appendNullableError("passwordInputId")
        }
        if (signInButtonId == null) {
            _missingProperties = _missingProperties.appendNullableError("signInButtonId")
        }
        if (_missingProperties != null) {
            throw NullPointerException(_missingProperties.toString())
        }
        val _result = SignInProperties(usernameInputId = usernameInputId!!, passwordInputId = passwordInputId!!, signInButtonId = signInButtonId!!)
        return _result
    }

    private companion object {
        val OPTIONS: JsonReader.Options = JsonReader.Options.of("username", "password", "signin_button")
    }
}
