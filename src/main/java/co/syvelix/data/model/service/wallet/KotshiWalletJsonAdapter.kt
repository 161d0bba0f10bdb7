/*
 * Converts Wallet objects to and from JSON with Moshi, handing each of the three list fields to a
 * list adapter built once from the given Moshi instance. Writing always emits an object with the
 * keys accounts, applications and offers. Reading matches each key against the shared options
 * table by index and skips unknown keys. Any key that is missing, or whose adapter returns null,
 * keeps the value from a default-constructed Wallet.
 */
package co.syvelix.data.model.service.wallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.NamedJsonAdapter

class KotshiWalletJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Wallet>("KotshiJsonAdapter(Wallet)") {
  private val accountListAdapter: JsonAdapter<List<Account>> = moshi.adapter<List<Account>>(Types.newParameterizedType(List::class.java, Account::class.java))

  private val applicationListAdapter: JsonAdapter<List<Application>> = moshi.adapter<List<Application>>(Types.newParameterizedType(List::class.java, Application::class.java))

  private val offerListAdapter: JsonAdapter<List<Offer>> = moshi.adapter<List<Offer>>(Types.newParameterizedType(List::class.java, Offer::class.java))

  override fun toJson(writer: JsonWriter, value: Wallet?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("accounts")
    accountListAdapter.toJson(writer, value._accounts)
    writer.name("applications")
    applicationListAdapter.toJson(writer, value._applications)
    writer.name("offers")
    offerListAdapter.toJson(writer, value.offers)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Wallet? {
    if (reader.peek() == JsonReader.Token.NULL) {
      // nextNull consumes the null token, so the reader moves past it and the caller gets null.
      return reader.nextNull<Wallet>()
    }
    var _accounts: List<Account>? = null
    var _applications: List<Application>? = null
    var offers: List<Offer>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key not listed, whose name and
      // value are then both skipped.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> _accounts = accountListAdapter.fromJson(reader)
        1 -> _applications = applicationListAdapter.fromJson(reader)
        2 -> offers = offerListAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Wallet() must be constructible with no arguments; for example, {"offers": []} yields a
    // wallet whose accounts and applications are the defaults.
    val default = Wallet()
    return default.copy(
        _accounts = _accounts ?: default._accounts,
        _applications = _applications ?: default._applications,
        offers = offers ?: default.offers)
  }

  companion object {
    /**
     * The order of these names fixes the indexes 0, 1 and 2 that fromJson branches on, so they
     * must change together.
     */
    @JvmStatic
    private val options = JsonReader.Options.of("accounts",
        "applications", "offers")
  }
}
