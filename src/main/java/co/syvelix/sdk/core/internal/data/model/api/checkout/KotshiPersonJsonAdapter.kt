/*
 * Converts a Person to and from a snake_case JSON object, delegating date of birth, gender,
 * billing address, statistics and metadata to adapters from the given Moshi instance. Writing
 * emits all thirteen keys in one fixed order. Reading requires given_name, last_name and email and
 * passes the other parsed values straight to the constructor. It then applies id, statistics and
 * metadata through copy only when their keys appeared.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import co.syvelix.sdk.core.internal.data.model.api.Statistics
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Gender
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

internal class KotshiPersonJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<Person>("KotshiJsonAdapter(Person)") {
  private val dOBAdapter: JsonAdapter<DOB?> = moshi.adapter(DOB::class.java)

  private val genderAdapter: JsonAdapter<Gender?> = moshi.adapter(Gender::class.java)

  private val addressAdapter: JsonAdapter<Address?> = moshi.adapter(Address::class.java)

  private val statisticsAdapter: JsonAdapter<Statistics?> = moshi.adapter(Statistics::class.java)

  private val stringAnyMapAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(
          Types.newParameterizedType(
              Map::class.java,
              String::class.java,
              Any::class.java,
          ))

  companion object {
    // Keys are matched by position in this list, so the index order here drives the when branches
    // in fromJson.
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "given_name",
            "last_name",
            "middle_name",
            "maiden_name",
            "phone",
            "dob",
            "gender",
            "shipping_address_same_as_billing",
            "billing_address",
            "id",
            "email",
            "statistics",
            "metadata",
        )
  }

  /**
   * A null Person becomes JSON null; otherwise nested values go through their adapters, and scalar
   * values, nullable ones included, are written directly.
   */
  override fun toJson(writer: JsonWriter, value: Person?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("given_name")
    writer.value(value.givenName)
    writer.name("last_name")
    writer.value(value.lastName)
    writer.name("middle_name")
    writer.value(value.middleName)
    writer.name("maiden_name")
    writer.value(value.maidenName)
    writer.name("phone")
    writer.value(value.phone)
    writer.name("dob")
    dOBAdapter.toJson(writer, value.dob)
    writer.name("gender")
    genderAdapter.toJson(writer, value.gender)
    writer.name("shipping_address_same_as_billing")
    writer.value(value.shippingAddressSameAsBilling)
    writer.name("billing_address")
    addressAdapter.toJson(writer, value.billingAddress)
    writer.name("id")
    writer.value(value.id)
    writer.name("email")
    writer.value(value.email)
    writer.name("statistics")
    statisticsAdapter.toJson(writer, value.statistics)
    writer.name("metadata")
    stringAnyMapAdapter.toJson(writer, value.metadata)
    writer.endObject()
  }

  /**
   * A JSON null yields null. Keys matching no option are skipped along with their values. For
   * string and boolean keys a JSON null is skipped, which leaves the local as it was.
   */
  override fun fromJson(reader: JsonReader): Person? {
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
    var _givenName: String? = null
    var _lastName: String? = null
    var _middleName: String? = null
    var _maidenName: String? = null
    var _phone: String? = null
    var _dob: DOB? = null
    var _gender: Gender? = null
    var _shippingAddressSameAsBilling: Boolean? = null
    var _billingAddress: Address? = null
    var _id: String? = null
    var _email: String? = null
    var _statistics: Statistics? = null
    var _metadata: Map<String, Any?>? = null
    // Only id, statistics and metadata need presence flags, because they are the only properties
    // filled in through copy rather than the constructor.
    var set9: Int = 0
    var set11: Int = 0
    var set12: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _givenName = reader.nextString()
          }
        }

        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _lastName = reader.nextString()
          }
        }

        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _middleName = reader.nextString()
          }
        }

        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _maidenName = reader.nextString()
          }
        }

        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _phone = reader.nextString()
          }
        }

        5 -> _dob = dOBAdapter.fromJson(reader)
        6 -> _gender = genderAdapter.fromJson(reader)
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // shipping_address_same_as_billing must be a JSON boolean; nextBoolean throws for
            // other tokens such as a quoted string.
            _shippingAddressSameAsBilling = reader.nextBoolean()
          }
        }

        8 -> _billingAddress = addressAdapter.fromJson(reader)
        9 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _id = reader.nextString()
          }
          // The flag is set even for a null value, so "id": null overrides the constructor's
          // default id with null, while an absent key keeps it.
          set9 = set9 or 0x1
        }

        10 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            _email = reader.nextString()
          }
        }

        11 -> {
          _statistics = statisticsAdapter.fromJson(reader)
          set11 = set11 or 0x1
        }

        12 -> {
          _metadata = stringAnyMapAdapter.fromJson(reader)
          set12 = set12 or 0x1
        }

        -1 -> {
          // Unknown names are consumed with their full value so parsing continues at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var missingProperty: StringBuilder? = null
    // All three required fields are checked before throwing, so one exception reports every
    // missing name; an object with only email yields a message naming givenName and lastName.
    if (_givenName == null) {
      missingProperty = missingProperty.appendNullableError("givenName")
    }
    if (_lastName == null) {
      missingProperty = missingProperty.appendNullableError("lastName")
    }
    if (_email == null) {
      missingProperty = missingProperty.appendNullableError("email")
    }
    if (missingProperty != null) {
      throw NullPointerException(missingProperty.toString())
    }
    // Optional fields go to the constructor as parsed, so an absent middle_name is passed as null
    // rather than leaving any constructor default for it.
    val __result =
        Person(
            givenName = _givenName!!,
            lastName = _lastName!!,
            middleName = _middleName,
            maidenName = _maidenName,
            phone = _phone,
            dob = _dob,
            gender = _gender,
            shippingAddressSameAsBilling = _shippingAddressSameAsBilling,
            billingAddress = _billingAddress,
            email = _email!!,
        )
    // copy keeps the constructor's values for id, statistics and metadata unless their keys were
    // read.
    return __result.copy(
        id = if (set9 and 0x1 == 0) __result.id else _id,
        statistics = if (set11 and 0x1 == 0) __result.statistics else _statistics,
        metadata = if (set12 and 0x1 == 0) __result.metadata else _metadata,
    )
  }
}
