/*
 * Converts Customer values to and from JSON objects whose keys use snake_case names such as
 * first_name and date_of_birth. Gender and Address are handled elsewhere: their adapters are
 * fetched from the Moshi instance once, at construction, and every toJson or fromJson call hands
 * those keys to them. fromJson collects every key into a local variable, then checks the seven
 * required values together and throws one NullPointerException listing all that are missing.
 * profile_image and address may be absent or null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiCustomerJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Customer>("KotshiJsonAdapter(Customer)") {
  private companion object {
    /**
     * Positions in this list are the when branch indices in fromJson, so id is 0 and date_of_birth
     * is 8.
     */
    @JvmStatic private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "first_name",
        "last_name", "profile_image", "gender", "mobile_number", "address", "date_of_birth")
  }

  /**
   * Created once at construction, so every read and write reuses the same delegate.
   */
  private val customerGenderAdapter: JsonAdapter<Customer.Gender> =
      moshi.adapter<Customer.Gender>(Customer.Gender::class.java)

  private val addressAdapter: JsonAdapter<Address> =
      moshi.adapter<Address>(Address::class.java)

  override fun toJson(writer: JsonWriter, value_: Customer?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("id")
      writer.value(value_.id)

      writer.name("email")
      writer.value(value_.email)

      writer.name("first_name")
      writer.value(value_.firstName)

      writer.name("last_name")
      writer.value(value_.lastName)

      writer.name("profile_image")
      writer.value(value_.profileImage)

      writer.name("gender")
      // The gender value, null or not, goes straight to the Gender adapter, so that adapter
      // decides how it is written.
      this.customerGenderAdapter.toJson(writer, value_.gender)

      writer.name("mobile_number")
      writer.value(value_.mobileNumber)

      writer.name("address")
      this.addressAdapter.toJson(writer, value_.address)

      writer.name("date_of_birth")
      writer.value(value_.dateOfBirth)

      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): Customer? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Customer>()
    var builderId: String? = null
    var builderEmail: String? = null
    var builderFirstName: String? = null
    var builderLastName: String? = null
    var builderProfileImage: String? = null
    var builderGender: Customer.Gender? = null
    var builderMobileNumber: String? = null
    var builderAddress: Address? = null
    var builderDateOfBirth: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderId = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderEmail = reader.nextString()
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderFirstName = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderLastName = reader.nextString()
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderProfileImage = reader.nextString()
          }
        }
        5 -> {
          // Unlike the string branches, this method does not skip a JSON null here but passes it
          // to the Gender adapter; if that adapter returns null, gender is reported missing below.
          builderGender = this.customerGenderAdapter.fromJson(reader)
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderMobileNumber = reader.nextString()
          }
        }
        7 -> {
          // Address is optional, so whatever the delegate returns, including null, is kept as is.
          builderAddress = this.addressAdapter.fromJson(reader)
        }
        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            builderDateOfBirth = reader.nextString()
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their whole value, nested objects included, so
          // the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing values are reported by Kotlin property name, not by JSON key. A body lacking
    // first_name and gender yields one message naming firstName and gender.
    var missingProperty: StringBuilder? = null
    if (builderId == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "id")
    }
    if (builderEmail == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "email")
    }
    if (builderFirstName == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "firstName")
    }
    if (builderLastName == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "lastName")
    }
    if (builderGender == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "gender")
    }
    if (builderMobileNumber == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "mobileNumber")
    }
    if (builderDateOfBirth == null) {
      missingProperty = KotshiUtils.appendNullableError(missingProperty, "dateOfBirth")
    }
    // After this check the elvis throws below are never reached; they only make the nullable
    // locals fit the non-null constructor parameters.
    if (missingProperty != null) {
      throw NullPointerException(missingProperty.toString())
    } else return Customer(
      id = builderId ?: throw NullPointerException(),
      email = builderEmail ?: throw NullPointerException(),
      firstName = builderFirstName ?: throw NullPointerException(),
      lastName = builderLastName ?: throw NullPointerException(),
      profileImage = builderProfileImage,
      gender = builderGender ?: throw NullPointerException(),
      mobileNumber = builderMobileNumber ?: throw NullPointerException(),
      address = builderAddress,
      dateOfBirth = builderDateOfBirth ?: throw NullPointerException()
    )
  }
}
