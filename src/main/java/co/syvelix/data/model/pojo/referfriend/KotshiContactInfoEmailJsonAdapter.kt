/*
 * Moshi adapter that reads and writes ContactInfoEmail as a JSON object with firstName, lastName
 * and email. Only these three fields are written, so inviteStatus and metadata are lost in a round
 * trip and come back as CAN_INVITE and null.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

/** JsonAdapter for [ContactInfoEmail] */
public class KotshiContactInfoEmailJsonAdapter : NamedJsonAdapter<ContactInfoEmail>("KotshiJsonAdapter(ContactInfoEmail)") {
  override fun toJson(writer: JsonWriter, `value`: ContactInfoEmail?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("firstName")
    writer.value(value.firstName)
    writer.name("lastName")
    // A null lastName is passed straight to the writer rather than omitted here.
    writer.value(value.lastName)
    writer.name("email")
    writer.value(value.email)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ContactInfoEmail? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var error: StringBuilder? = null
    var firstName_value: String? = null
    var lastName: String? = null
    // Tracks whether the key appeared at all, even with a JSON null value.
    var lastName_isSet = false
    var email_value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index in options order, so 0 is firstName, 1 is lastName and 2 is
      // email; any other key gives -1.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is consumed but leaves the value null, so a null firstName fails the
          // required check below just like a missing one.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            firstName_value = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            lastName = reader.nextString()
          }
          lastName_isSet = true
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            email_value = reader.nextString()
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
    // Collects every missing required name before throwing, so {"lastName":"Li"} fails with one
    // message naming both firstName and email.
    if (firstName_value == null) error = error.appendNullableError("firstName")
    if (email_value == null) error = error.appendNullableError("email")
    if (error != null) {
      throw NullPointerException(error.toString())
    }

    return ContactInfoEmail(
      firstName = firstName_value!!,
      lastName = if (lastName_isSet) lastName else null,
      email = email_value!!
    )
  }

  /**
   * Name list built once and shared by all reads, in the order the when branches expect.
   */
  private companion object {
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of("firstName",
    "lastName",
    "email")
  }
}
