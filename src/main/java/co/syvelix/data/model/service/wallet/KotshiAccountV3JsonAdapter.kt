/*
 * Converts AccountV3 values to and from JSON objects with the keys id, product_name, status and
 * available_balance, using Moshi's streaming reader and writer. Product type and status go through
 * adapters taken from the Moshi instance when this adapter is built, while the two string fields
 * are read and written directly. Reading collects each field into a local, then checks the
 * required ones before building the account.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

class KotshiAccountV3JsonAdapter(moshi: Moshi) : NamedJsonAdapter<AccountV3>("KotshiJsonAdapter(AccountV3)") {
  /**
   * Looked up once here and reused, so every read or write of product_name goes through Moshi's
   * adapter for ProductType.
   */
  private val productTypeAdapter: JsonAdapter<ProductType?> = moshi.adapter(ProductType::class.java)

  private val accountV3AccountV3StatusAdapter: JsonAdapter<AccountV3.AccountV3Status?> =
      moshi.adapter(AccountV3.AccountV3Status::class.java)

  /**
   * A null account becomes JSON null; otherwise all four keys are written in this fixed order, and
   * productType and status are handed to their adapters even when null.
   */
  override fun toJson(writer: JsonWriter, value: AccountV3?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id")
    writer.value(value.id)
    writer.name("product_name")
    productTypeAdapter.toJson(writer, value.productType)
    writer.name("status")
    accountV3AccountV3StatusAdapter.toJson(writer, value.status)
    writer.name("available_balance")
    writer.value(value.availableBalance)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AccountV3? {
    if (reader.peek() == NULL) {
      return reader.nextNull()
    }
    var id: String? = null
    var productType: ProductType? = null
    var status: AccountV3.AccountV3Status? = null
    var availableBalance: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options (0 for id up to 3 for available_balance),
      // or -1 for any other key.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for id is consumed but leaves id null, so it is reported later the
          // same as a missing key.
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            id = reader.nextString()
          }
        }
        1 -> {
          productType = productTypeAdapter.fromJson(reader)
        }
        2 -> {
          status = accountV3AccountV3StatusAdapter.fromJson(reader)
        }
        3 -> {
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            availableBalance = reader.nextString()
          }
        }
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields in the input
          // don't stop parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Failures are collected so that one exception names every missing required field; for
    // example, an object with only status reports both id and availableBalance. productType and
    // status are optional and may stay null.
    var failure: StringBuilder? = null
    if (id == null) {
      failure = appendNullableError(failure, "id")
    }
    if (availableBalance == null) {
      failure = appendNullableError(failure, "availableBalance")
    }
    if (failure != null) {
      throw NullPointerException(failure.toString())
    }
    return AccountV3(
      id = id ?: throw NullPointerException(),
      productType = productType,
      status = status,
      availableBalance = availableBalance ?: throw NullPointerException()
    )
  }

  private companion object {
    /**
     * The order of these keys sets the indexes matched in fromJson, so reordering them means
     * changing the when branches too.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "product_name",
        "status",
        "available_balance"
    )
  }
}
