/*
 * Converts AccountsV3Response to and from a JSON object holding preferred_account_id and an
 * accounts array. The array goes through a Moshi list adapter for AccountV3, so each element is
 * handled by whatever adapter Moshi supplies for that type. Reading fills two locals, requires
 * only the accounts list, and then builds the response.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

class KotshiAccountsV3ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<AccountsV3Response>("KotshiJsonAdapter(AccountsV3Response)") {
  /**
   * Built from the parameterized type List<AccountV3>, so Moshi supplies an adapter that knows the
   * element type rather than one for a raw List.
   */
  private val accountV3ListAdapter: JsonAdapter<List<AccountV3>> =
      moshi.adapter(newParameterizedType(List::class.java, AccountV3::class.java))

  override fun toJson(writer: JsonWriter, value: AccountsV3Response?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("preferred_account_id")
    // The property defaultAccountId is written under the JSON key preferred_account_id.
    writer.value(value.defaultAccountId)
    writer.name("accounts")
    accountV3ListAdapter.toJson(writer, value._accounts)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AccountsV3Response? {
    if (reader.peek() == NULL) {
      return reader.nextNull()
    }
    var defaultAccountId: String? = null
    var _accounts: List<AccountV3>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null preferred_account_id is skipped and the id stays null, which is allowed because
          // the constructor below accepts a null default.
          if (reader.peek() == NULL) {
            reader.skipValue()
          } else {
            defaultAccountId = reader.nextString()
          }
        }
        1 -> {
          _accounts = accountV3ListAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var failure: StringBuilder? = null
    // Only the accounts list is required; if the accounts key is absent, _accounts stays null and
    // the thrown message names _accounts.
    if (_accounts == null) {
      failure = appendNullableError(failure, "_accounts")
    }
    if (failure != null) {
      throw NullPointerException(failure.toString())
    }
    return AccountsV3Response(
      defaultAccountId = defaultAccountId,
      _accounts = _accounts ?: throw NullPointerException()
    )
  }

  private companion object {
    /**
     * Index 0 is preferred_account_id and index 1 is accounts, matching the branches in fromJson.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "preferred_account_id",
        "accounts"
    )
  }
}
