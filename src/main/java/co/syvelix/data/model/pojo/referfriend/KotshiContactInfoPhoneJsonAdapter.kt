/*
 * Moshi adapter that reads and writes ContactInfoPhone as a JSON object with firstName, lastName
 * and phoneNumber. Reading calls the constructor, so formattedContactDetails is recomputed from
 * phoneNumber and never taken from JSON. inviteStatus and metadata are not written, so after a
 * round trip they reset to CAN_INVITE and null.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

/** JsonAdapter for [ContactInfoPhone] */
public class KotshiContactInfoPhoneJsonAdapter : NamedJsonAdapter<ContactInfoPhone>("KotshiJsonAdapter(ContactInfoPhone)") {
  override fun toJson(writer: JsonWriter, `value`: ContactInfoPhone?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("firstName")
    writer.value(value.firstName)
    writer.name("lastName")
    writer.value(value.lastName)
    writer.name("phoneNumber")
    // Writes the raw number; the formatted form is not serialized.
    writer.value(value.phoneNumber)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ContactInfoPhone? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var error: StringBuilder? = null
    var firstName_value: String? = null
    var lastName: String? = null
    // Set when the key appears, even with a JSON null value.
    var lastName_isSet = false
    var phoneNumber_value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The index follows the options order: 0 firstName, 1 lastName, 2 phoneNumber, and -1 for
      // unknown keys, which are skipped with their values.
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            firstName_value = reader.nextString()
          }
        }
        1 -> {
          // A null is skipped, leaving lastName null.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            lastName = reader.nextString()
          }
          lastName_isSet = true
        }
        2 -> {
          // A JSON null phoneNumber is treated as missing and triggers the error below.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            phoneNumber_value = reader.nextString()
          }
        }
        -1 -> {
          // Unknown name, skip it
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both required fields are checked before throwing. For example, {"firstName":null} throws a
    // NullPointerException whose message names firstName and phoneNumber.
    if (firstName_value == null) error = error.appendNullableError("firstName")
    if (phoneNumber_value == null) error = error.appendNullableError("phoneNumber")
    if (error != null) {
      throw NullPointerException(error.toString())
    }

    return ContactInfoPhone(
      firstName = firstName_value!!,
      lastName = if (lastName_isSet) lastName else null,
      phoneNumber = phoneNumber_value!!
    )
  }

  /**
   * Matching names against this prepared list avoids comparing key strings on each read.
   */
  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of("firstName",
    "lastName",
    "phoneNumber")
  }
}
