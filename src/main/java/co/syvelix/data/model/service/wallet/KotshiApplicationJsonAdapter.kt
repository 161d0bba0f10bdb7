/*
 * Converts Application values to and from a JSON object with the keys id, status, product,
 * account_type and _links. Four of the five fields go through adapters obtained from Moshi when
 * this adapter is built, one per field type, including a list adapter for RefLink entries; only id
 * is handled as a plain string. fromJson collects each recognised key into a local and skips
 * everything else. It then requires id, status and product to be present before constructing the
 * Application.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RefLink

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

class KotshiApplicationJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Application>("KotshiJsonAdapter(Application)") {
  private val applicationStatusAdapter: JsonAdapter<Application.Status?> =
      moshi.adapter(Application.Status::class.java)

  private val productTypeAdapter: JsonAdapter<ProductType?> =
      moshi.adapter(ProductType::class.java)

  private val accountTypeAdapter: JsonAdapter<AccountType?> =
      moshi.adapter(AccountType::class.java)

  /**
   * List<RefLink> is requested as a parameterized type so each entry in _links goes through
   * Moshi's adapter for RefLink.
   */
  private val refLinkListAdapter: JsonAdapter<List<RefLink>?> =
      moshi.adapter(newParameterizedType(List::class.java, RefLink::class.java))

  /**
   * Null becomes JSON null; otherwise every key is written in the same order as options, and null
   * optional fields are passed to their adapters.
   */
  override fun toJson(writer: JsonWriter, value: Application?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id")
    writer.value(value.id)
    writer.name("status")
    applicationStatusAdapter.toJson(writer, value.status)
    writer.name("product")
    productTypeAdapter.toJson(writer, value.product)
    writer.name("account_type")
    accountTypeAdapter.toJson(writer, value.accountType)
    // The refLinks property is stored under the key _links.
    writer.name("_links")
    refLinkListAdapter.toJson(writer, value.refLinks)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Application? {
    if (reader.peek() == NULL) {
      return reader.nextNull()
    }
    var id: String? = null
    var status: Application.Status? = null
    var product: ProductType? = null
    var accountType: AccountType? = null
    var refLinks: List<RefLink>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes follow options: 0 id, 1 status, 2 product, 3 account_type, 4 _links; -1 means an
      // unrecognised key.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null id is consumed without assignment, so id stays null and the required
          // check below rejects it.
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            id = reader.nextString()
          }
        }
        1 -> {
          status = applicationStatusAdapter.fromJson(reader)
        }
        2 -> {
          product = productTypeAdapter.fromJson(reader)
        }
        3 -> {
          accountType = accountTypeAdapter.fromJson(reader)
        }
        4 -> {
          refLinks = refLinkListAdapter.fromJson(reader)
        }
        -1 -> {
          // Skipping both the name and its value leaves the reader on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // status and product are required even though their adapters can return null; for example, an
    // object with only an id fails with a message naming status and product. accountType and
    // refLinks may stay null.
    var failure: StringBuilder? = null
    if (id == null) {
      failure = appendNullableError(failure, "id")
    }
    if (status == null) {
      failure = appendNullableError(failure, "status")
    }
    if (product == null) {
      failure = appendNullableError(failure, "product")
    }
    if (failure != null) {
      throw NullPointerException(failure.toString())
    }
    return Application(
      id = id ?: throw NullPointerException(),
      status = status ?: throw NullPointerException(),
      product = product ?: throw NullPointerException(),
      accountType = accountType,
      refLinks = refLinks
    )
  }

  private companion object {
    /**
     * The positions here define the indexes used by the when branches in fromJson.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "status",
        "product",
        "account_type",
        "_links"
    )
  }
}
