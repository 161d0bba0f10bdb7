/*
 * Converts UserCredential to and from a JSON object with string keys "userName" and "password".
 * Reading accepts the keys in any order and ignores unknown ones. It throws a NullPointerException
 * naming every field that was absent or JSON null. Writing emits both keys.
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiUserCredentialJsonAdapter: NamedJsonAdapter<UserCredential>("KotshiJsonAdapter(UserCredential)") {

    override fun toJson(writer: JsonWriter, value: UserCredential?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("userName")
        writer.value(value.userName)
        writer.name("password")
        writer.value(value.password)
        writer.endObject()
    }


    override fun fromJson(reader: JsonReader): UserCredential? {
        // A JSON null in place of the object returns null.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var userName: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches against OPTIONS, so 0 is "userName", 1 is "password" and -1 is
            // any other key.
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    // A JSON null is skipped, leaving userName null so that the check below
                    // reports it.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        userName = reader.nextString()
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        password = reader.nextString()
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} puts both userName and password in the message. The !! operators
        // below cannot fail, because any null has already thrown here.
        var _missingProperties: StringBuilder? = null
        if (userName == null) {
            _missingProperties = _missingProperties.appendNullableError("userName")
        }
        if (password == null) {
            _missingProperties = _missingProperties.appendNullableError("password")
        }
        if (_missingProperties != null) {
            throw NullPointerException(_missingProperties.toString())
        }
        val _result = UserCredential(userName = userName!!, password = password!!)
        return _result
    }

    private companion object {
        val OPTIONS: JsonReader.Options = JsonReader.Options.of("userName", "password")
    }
}
