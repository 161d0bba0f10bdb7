/*
 * Converts RepaymentMethod to and from JSON for Moshi, passing the nested detail object to a
 * delegate adapter for RepaymentMethodDetails. fromJson reads keys in any order into nullable
 * locals. It then checks all the required ones together and throws one NullPointerException that
 * names each one missing or null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

class KotshiRepaymentMethodJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RepaymentMethod>("KotshiJsonAdapter(RepaymentMethod)") {
  /**
   * Fetched once from the Moshi instance given to the constructor and used for the detail key in
   * both directions.
   */
  private val repaymentMethodDetailsAdapter: JsonAdapter<RepaymentMethodDetails> = moshi.adapter<RepaymentMethodDetails>(RepaymentMethodDetails::class.javaObjectType)

  public override fun toJson(writer: JsonWriter, value: RepaymentMethod?) {
    if(value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("name")
    writer.value(value.name)
    writer.name("type")
    writer.value(value.type)
    writer.name("defaultMethod")
    writer.value(value.defaultMethod)
    writer.name("customerId")
    writer.value(value.customerId)
    writer.name("id")
    writer.value(value.id)
    writer.name("status")
    writer.value(value.status)
    // The JSON key is detail while the property is details; both methods and options use the
    // singular key.
    writer.name("detail")
    repaymentMethodDetailsAdapter.toJson(writer, value.details)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): RepaymentMethod? {
    if(reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var name: String? = null
    var type: String? = null
    // Boolean? rather than Boolean, so that an absent defaultMethod can be told apart from false
    // and reported as missing.
    var defaultMethod: Boolean? = null
    var customerId: String? = null
    var id: String? = null
    var status: String? = null
    var details: RepaymentMethodDetails? = null

    reader.beginObject()

    loop@while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
          } else name = reader.nextString()
        }

        1 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
          } else type = reader.nextString()
        }

        2 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
          } else defaultMethod = reader.nextBoolean()
        }

        3 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
          } else customerId = reader.nextString()
        }

        4 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
          } else id = reader.nextString()
        }

        5 ->  {
          if (reader.peek() == JsonReader.Token.NULL) {
                  reader.skipValue()
          } else status = reader.nextString()
        }

        // The delegate receives the token directly, so a JSON null here reaches the delegate; if
        // details ends up null, it is reported below like an absent key.
        6 ->  details = repaymentMethodDetailsAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }

    reader.endObject()
    // Check for missing inputs, either through absence in JSON or explicit null
    var error: StringBuilder? = null;
    // id and status are not checked and may stay null, while the other five are required; for JSON
    // holding only name and type, the thrown message names defaultMethod, customerId and details.
    if (name == null) {
      error = KotshiUtils.appendNullableError(error, "name");
    }
    if (type == null) {
      error = KotshiUtils.appendNullableError(error, "type");
    }
    if (defaultMethod == null) {
      error = KotshiUtils.appendNullableError(error, "defaultMethod");
    }
    if (customerId == null) {
      error = KotshiUtils.appendNullableError(error, "customerId");
    }
    // The error names the property details, not the JSON key detail.
    if (details == null) {
      error = KotshiUtils.appendNullableError(error, "details");
    }
    if (error != null) {
      throw NullPointerException(error.toString())
    }
    // The not-null assertions rely on the check above having thrown for any null required value.
    return RepaymentMethod(
        name = name!!,
        type = type!!,
        defaultMethod = defaultMethod!!,
        customerId = customerId!!,
        id = id,
        status = status,
        details = details!!
    )
  }

  private companion object {
    /**
     * Index 6 is the key detail, matching branch 6, which reads details.
     */
    val options: JsonReader.Options = JsonReader.Options.of("name", "type", "defaultMethod",
      "customerId", "id", "status", "detail")
  }
}
