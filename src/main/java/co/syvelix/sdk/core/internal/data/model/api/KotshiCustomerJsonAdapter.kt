/*
 * Converts Customer to and from a JSON object and needs no Moshi instance, because every field is
 * a string written and read directly. fromJson fills locals from the six known keys, then requires
 * email and sub to be present and non-null before building the Customer; the other four may be
 * missing. The JSON key phone_number maps to the phone property.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiCustomerJsonAdapter : NamedJsonAdapter<Customer>("KotshiJsonAdapter(Customer)")
    {
  override fun toJson(writer: JsonWriter, value: Customer?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("customer_id")
    writer.value(value.customerId)
    writer.name("given_name")
    writer.value(value.givenName)
    writer.name("family_name")
    writer.value(value.familyName)
    writer.name("email")
    writer.value(value.email)
    writer.name("phone_number")
    writer.value(value.phone)
    writer.name("sub")
    writer.value(value.sub)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Customer? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Customer>()
    }
    var customerId: String? = null
    var givenName: String? = null
    var familyName: String? = null
    var email: String? = null
    var phone: String? = null
    var subValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiCustomerJsonAdapter.options)) {
        0 -> {
          // A null value is skipped without clearing the local. So for a repeated key such as
          // {"email":"a","email":null}, the earlier "a" is kept.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            customerId = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            givenName = reader.nextString()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            familyName = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            email = reader.nextString()
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            phone = reader.nextString()
          }
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            subValue = reader.nextString()
          }
        }
        -1 -> {
          // Keys outside options are skipped with their values, so extra fields in the payload are
          // ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: Customer? = null
    var error: StringBuilder? = null
    // Both required checks run before throwing, so an object lacking both email and sub fails with
    // one NullPointerException naming both. An explicit JSON null counts as missing.
    if (email == null) {
      error = KotshiUtils.appendNullableError(error, "email")
    }
    if (subValue == null) {
      error = KotshiUtils.appendNullableError(error, "sub")
    }
    if (error != null) {
      throw NullPointerException(error.toString())
    }
    // The non-null assertions can't fail here, since both null cases threw above.
    result = Customer(customerId = customerId, givenName = givenName, familyName = familyName,
        email = email!!, phone = phone, sub = subValue!!)
    return result
  }

  private companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("customer_id", "given_name", "family_name", "email", "phone_number", "sub")
  }
}
