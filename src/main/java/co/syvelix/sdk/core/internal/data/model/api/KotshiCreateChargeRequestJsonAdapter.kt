/*
 * Converts CreateChargeRequest to and from a JSON object with snake_case keys. Currency and
 * metadata are handed to adapters taken from the Moshi instance passed to the constructor. toJson
 * writes all nine keys in a fixed order. fromJson collects values into locals, checks that the
 * required ones are present, builds the object from them, and then overlays the optional ones. The
 * names in the companion options and the index branches in fromJson must stay in the same order,
 * because selectName returns a position in that list.
 */
package co.syvelix.sdk.core.internal.data.model.api

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiCreateChargeRequestJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<CreateChargeRequest>("KotshiJsonAdapter(CreateChargeRequest)") {
  private val currencyAdapter: JsonAdapter<Currency> = moshi.adapter(Currency::class.java)

  private val stringAnyMapAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

  override fun toJson(writer: JsonWriter, value: CreateChargeRequest?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("amount")
    writer.value(value.amount)
    writer.name("capture")
    writer.value(value.capture)
    writer.name("description")
    writer.value(value.description)
    writer.name("currency")
    currencyAdapter.toJson(writer, value.currency)
    writer.name("metadata")
    // Nested map values are written by the Map<String, Any> adapter resolved from Moshi, not by
    // this class.
    stringAnyMapAdapter.toJson(writer, value.metadata)
    writer.name("merchant_id")
    writer.value(value.merchantId)
    writer.name("account_id")
    writer.value(value.accountId)
    writer.name("checkout_id")
    writer.value(value.checkoutId)
    writer.name("reference")
    writer.value(value.reference)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): CreateChargeRequest? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<CreateChargeRequest>()
    }
    var amount: String? = null
    // capture is a non-null Boolean, so false can't also mean "missing"; captureDefined records
    // whether a non-null value was actually read.
    var capture: Boolean = false
    var captureDefined: Boolean = false
    var description: String? = null
    var descriptionDefined: Boolean = false
    var currency: Currency? = null
    var metadata: Map<String, Any>? = null
    var metadataDefined: Boolean = false
    var merchantId: String? = null
    var accountId: String? = null
    var checkoutId: String? = null
    var reference: String? = null
    var referenceDefined: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiCreateChargeRequestJsonAdapter.options)) {
        0 -> {
          // A JSON null for a required string is consumed and ignored, leaving the local null so
          // the check after the loop reports the key as missing. A repeated key overwrites an
          // earlier value only when it is non-null.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            amount = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            capture = reader.nextBoolean()
            captureDefined = true
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            description = reader.nextString()
          }
          // Set even when the value was null, so an explicit "description": null replaces the
          // default with null, while an absent key keeps the default.
          descriptionDefined = true
        }
        3 -> {
          // The currency adapter's result is stored as is; a null here and an absent key are
          // treated alike below.
          currency = currencyAdapter.fromJson(reader)
        }
        4 -> {
          metadata = stringAnyMapAdapter.fromJson(reader)
          // Marked defined whatever the adapter returned, so an explicit null metadata replaces
          // the default.
          metadataDefined = true
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            merchantId = reader.nextString()
          }
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            accountId = reader.nextString()
          }
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            checkoutId = reader.nextString()
          }
        }
        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            reference = reader.nextString()
          }
          referenceDefined = true
        }
        -1 -> {
          // Keys outside options are skipped together with their value, so extra fields in the
          // JSON are ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: CreateChargeRequest? = null
    var error: StringBuilder? = null
    // All missing required fields are gathered into one message before throwing. For example,
    // {"amount":"5","capture":true,"merchant_id":"m"} fails once, naming both accountId and
    // checkoutId. The message uses property names, not JSON keys.
    if (amount == null) {
      error = KotshiUtils.appendNullableError(error, "amount")
    }
    if (!captureDefined) {
      error = KotshiUtils.appendNullableError(error, "capture")
    }
    if (merchantId == null) {
      error = KotshiUtils.appendNullableError(error, "merchantId")
    }
    if (accountId == null) {
      error = KotshiUtils.appendNullableError(error, "accountId")
    }
    if (checkoutId == null) {
      error = KotshiUtils.appendNullableError(error, "checkoutId")
    }
    if (error != null) {
      throw NullPointerException(error.toString())
    }
    // The non-null assertions hold because every null case threw above. Only the required values
    // reach the constructor, so the optional ones start from its defaults.
    result = CreateChargeRequest(merchantId = merchantId!!, accountId = accountId!!,
        checkoutId = checkoutId!!, amount = amount!!, capture = capture)
    // Optional properties keep their defaults unless they appeared in the JSON
    return result.copy(
        description = if (descriptionDefined) {
          description
        } else {
          result.description
        },
        currency = if (currency == null) {
          result.currency
        } else {
          currency!!
        },
        metadata = if (metadataDefined) {
          metadata
        } else {
          result.metadata
        },
        reference = if (referenceDefined) {
          reference
        } else {
          result.reference
        },
    )
  }

  private companion object {
    private val options: JsonReader.Options =
        JsonReader.Options.of("amount", "capture", "description", "currency", "metadata", "merchant_id", "account_id", "checkout_id", "reference")
  }
}
