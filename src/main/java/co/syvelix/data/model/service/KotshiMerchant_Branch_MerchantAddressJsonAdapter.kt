/*
 * Converts Merchant.Branch.MerchantAddress to and from a flat JSON object of twelve optional
 * string fields, for Moshi. toJson writes every property under a fixed key in a fixed order.
 * fromJson takes the keys in whatever order they arrive, matches each against the options table,
 * and gathers values in locals before one constructor call. The only state shared between calls is
 * that immutable table.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class KotshiMerchant_Branch_MerchantAddressJsonAdapter : NamedJsonAdapter<Merchant.Branch.MerchantAddress>("KotshiJsonAdapter(Merchant.Branch.MerchantAddress)") {
  /**
   * writer.value takes a String?, so a null property is written as a JSON null; whether the key is
   * kept then depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value: Merchant.Branch.MerchantAddress?) {
    if(value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("displayName")
    writer.value(value.displayName)
    writer.name("city")
    writer.value(value.city)
    writer.name("countryCode")
    writer.value(value.countryCode)
    writer.name("postCode")
    writer.value(value.postCode)
    writer.name("state")
    writer.value(value.state)
    writer.name("streetName")
    writer.value(value.streetName)
    writer.name("streetNumber")
    writer.value(value.streetNumber)
    writer.name("streetSuffix")
    writer.value(value.streetSuffix)
    writer.name("subpremise")
    writer.value(value.subpremise)
    writer.name("streetType")
    writer.value(value.streetType)
    writer.name("suburb")
    writer.value(value.suburb)
    writer.name("unitNumber")
    writer.value(value.unitNumber)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): Merchant.Branch.MerchantAddress? {
    // A JSON null in place of the whole object is consumed and yields a null address, not an
    // error.
    if(reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // Locals start null, so a missing key and an explicit null both leave the property null; no
    // field is required.
    var displayName: String? = null
    var city: String? = null
    var countryCode: String? = null
    var postCode: String? = null
    var state: String? = null
    var streetName: String? = null
    var streetNumber: String? = null
    var streetSuffix: String? = null
    var subpremise: String? = null
    var streetType: String? = null
    var suburb: String? = null
    var unitNumber: String? = null

    reader.beginObject()

    loop@while (reader.hasNext()) {
      // selectName returns the key's position in options, so branch 0 is displayName and branch 11
      // is unitNumber; both lists must keep the same order. A repeated key overwrites the earlier
      // value.
      when (reader.selectName(options)) {
        0 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            displayName = reader.nextString()
          }
        }

        1 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            city = reader.nextString()
          }
        }

        2 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            countryCode = reader.nextString()
          }
        }

        3 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextString also accepts a JSON number, so a postCode sent as 2000 reads as "2000"; a
            // boolean or an object here makes Moshi throw.
            postCode = reader.nextString()
          }
        }

        4 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            state = reader.nextString()
          }
        }

        5 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            streetName = reader.nextString()
          }
        }

        6 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            streetNumber = reader.nextString()
          }
        }

        7 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            streetSuffix = reader.nextString()
          }
        }

        8 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            subpremise = reader.nextString()
          }
        }

        9 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            streetType = reader.nextString()
          }
        }

        10 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            suburb = reader.nextString()
          }
        }

        11 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            unitNumber = reader.nextString()
          }
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so the name is skipped first and then its
          // value, whatever its shape, which leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }

    reader.endObject()
    // Arguments go by position and all are String?, so reordering the constructor's parameters
    // would swap values without a compile error.
    return Merchant.Branch.MerchantAddress(
      displayName,
      city,
      countryCode,
      postCode,
      state,
      streetName,
      streetNumber,
      streetSuffix,
      subpremise,
      streetType,
      suburb,
      unitNumber
    )
  }

  private companion object {
    val options: JsonReader.Options = JsonReader.Options.of("displayName", "city",
      "countryCode", "postCode", "state", "streetName", "streetNumber", "streetSuffix",
      "subpremise", "streetType", "suburb", "unitNumber")
  }
}
