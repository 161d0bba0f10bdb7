/*
 * Maps VirtualCard to and from a JSON object with eighteen keys. Writing emits every key in a
 * fixed order, sending card data, wallet tokens, product, status and type through nested Moshi
 * adapters and writing strings and integers directly. Reading stores each key in a local, most of
 * them paired with an isSet flag. It then copies a default VirtualCard() and replaces only the
 * fields that were read, so an absent key keeps its default while an explicit null overrides it.
 * cardData has no flag, so both null and absence fall back to the default.
 */
package co.syvelix.data.model.service

import co.syvelix.data.model.service.wallet.Account
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter

class KotshiVirtualCardJsonAdapter(moshi: Moshi) : NamedJsonAdapter<VirtualCard>("KotshiJsonAdapter(VirtualCard)") {
  private val accountAdapter: JsonAdapter<Account> = moshi.adapter(Account::class.java)

  private val cardDataAdapter: JsonAdapter<CardData> = moshi.adapter(CardData::class.java)

  /**
   * Built with Types.newParameterizedType so Moshi resolves a list adapter whose elements go
   * through the DigitalWalletToken adapter.
   */
  private val digitalWalletTokenListAdapter: JsonAdapter<List<DigitalWalletToken>> = moshi.adapter(Types.newParameterizedType(List::class.java, DigitalWalletToken::class.java))

  private val productTypeAdapter: JsonAdapter<ProductType> = moshi.adapter(ProductType::class.java)

  private val cardStatusAdapter: JsonAdapter<CardStatus> = moshi.adapter(CardStatus::class.java)

  private val cardTypeAdapter: JsonAdapter<CardType> = moshi.adapter(CardType::class.java)

  /**
   * Null properties are handed to the writer as nulls; whether they appear as null or the key is
   * dropped follows the writer's serializeNulls setting. The key order here is independent of the
   * options order used for reading.
   */
  override fun toJson(jsonWriter: JsonWriter, `value`: VirtualCard?) {
    if (`value` == null) {
      jsonWriter.nullValue()
    } else {
      jsonWriter.beginObject()
      jsonWriter.name("id")
      jsonWriter.value(`value`.id)
      jsonWriter.name("cardData")
      cardDataAdapter.toJson(jsonWriter, `value`.cardData)
      jsonWriter.name("digitalWalletTokens")
      digitalWalletTokenListAdapter.toJson(jsonWriter, `value`.digitalWalletTokens)
      jsonWriter.name("maskedCardNumber")
      jsonWriter.value(`value`.maskedCardNumber)
      jsonWriter.name("product")
      productTypeAdapter.toJson(jsonWriter, `value`.product)
      jsonWriter.name("status")
      cardStatusAdapter.toJson(jsonWriter, `value`.status)
      jsonWriter.name("type")
      cardTypeAdapter.toJson(jsonWriter, `value`.type)
      jsonWriter.name("externalId")
      jsonWriter.value(`value`.externalId)
      jsonWriter.name("accountId")
      jsonWriter.value(`value`.accountId)
      jsonWriter.name("balance")
      // balance is an Int?, so it is written as a JSON number, or as null when it has no value.
      jsonWriter.value(`value`.balance)
      jsonWriter.name("createdOn")
      jsonWriter.value(`value`.createdOn)
      jsonWriter.name("customerId")
      jsonWriter.value(`value`.customerId)
      jsonWriter.name("formattedAccountId")
      jsonWriter.value(`value`.formattedAccountId)
      jsonWriter.name("merchantId")
      jsonWriter.value(`value`.merchantId)
      jsonWriter.name("merchantURL")
      jsonWriter.value(`value`.merchantURL)
      jsonWriter.name("plasticExpiry")
      jsonWriter.value(`value`.plasticExpiry)
      jsonWriter.name("updatedAt")
      jsonWriter.value(`value`.updatedAt)
      jsonWriter.name("usages")
      jsonWriter.value(`value`.usages)
      jsonWriter.endObject()
    }
  }

  /**
   * Reads one object, and a leading JSON null yields null. Unknown keys are skipped and repeated
   * keys overwrite earlier values. Exceptions from the nested adapters or from nextString and
   * nextInt propagate, and nothing is built.
   */
  override fun fromJson(jsonReader: JsonReader): VirtualCard? {
    if (jsonReader.peek() == JsonReader.Token.NULL) {
      return jsonReader.nextNull<VirtualCard>()
    } else {
      var _id: String? = null
      // A flag is needed because a null local cannot tell an absent key from a key present with
      // null. Only the flag decides whether the default is kept.
      var __id_isSet = false
      // cardData has no flag because the merge below uses ?:, so a missing key and an explicit
      // null both keep the default.
      var _cardData: CardData? = null
      var _digitalWalletTokens: List<DigitalWalletToken>? = null
      var __digitalWalletTokens_isSet = false
      var _maskedCardNumber: String? = null
      var __maskedCardNumber_isSet = false
      var _product: ProductType? = null
      var __product_isSet = false
      var _status: CardStatus? = null
      var __status_isSet = false
      var _type: CardType? = null
      var __type_isSet = false
      var _externalId: String? = null
      var __externalId_isSet = false
      var _accountId: String? = null
      var __accountId_isSet = false
      var _balance: Int? = null
      var __balance_isSet = false
      var _created_on: String? = null
      var __created_on_isSet = false
      var _customerId: String? = null
      var __customerId_isSet = false
      var _formattedAccountId: String? = null
      var __formattedAccountId_isSet = false
      var _merchantId: String? = null
      var __merchantId_isSet = false
      var _merchantURL: String? = null
      var __merchantURL_isSet = false
      var _plasticExpiry: String? = null
      var __plasticExpiry_isSet = false
      var _updated_at: String? = null
      var __updated_at_isSet = false
      var _usages: Int? = null
      var __usages_isSet = false
      jsonReader.beginObject()
      while (jsonReader.hasNext()) {
        // selectName returns the key's index in options, or -1 for any other key. The case numbers
        // below must follow that order.
        when (jsonReader.selectName(options)) {
          0 -> {
            // For an explicit null, the token is consumed, the local stays null and the flag is
            // still set, so the result gets null. For example, {"id":null} gives id = null, while
            // {} keeps the default id.
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _id = jsonReader.nextString()
            }
            __id_isSet = true
          }
          1 -> {
            // The nested adapter's result is stored as is; if it is null, the merge falls back to
            // the default card data.
            _cardData = cardDataAdapter.fromJson(jsonReader)
          }
          2 -> {
            // The flag is set whatever the nested adapter returns, so a null list from it also
            // replaces the default.
            _digitalWalletTokens = digitalWalletTokenListAdapter.fromJson(jsonReader)
            __digitalWalletTokens_isSet = true
          }
          3 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              // nextString also accepts a JSON number and returns its text; booleans, arrays and
              // objects throw instead.
              _maskedCardNumber = jsonReader.nextString()
            }
            __maskedCardNumber_isSet = true
          }
          4 -> {
            _product = productTypeAdapter.fromJson(jsonReader)
            __product_isSet = true
          }
          5 -> {
            _status = cardStatusAdapter.fromJson(jsonReader)
            __status_isSet = true
          }
          6 -> {
            _type = cardTypeAdapter.fromJson(jsonReader)
            __type_isSet = true
          }
          7 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _externalId = jsonReader.nextString()
            }
            __externalId_isSet = true
          }
          8 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _accountId = jsonReader.nextString()
            }
            __accountId_isSet = true
          }
          9 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              // nextInt also parses numeric strings, but a value such as 2.5, or one beyond the
              // Int range, throws instead of being truncated.
              _balance = jsonReader.nextInt()
            }
            __balance_isSet = true
          }
          10 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _created_on = jsonReader.nextString()
            }
            __created_on_isSet = true
          }
          11 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _customerId = jsonReader.nextString()
            }
            __customerId_isSet = true
          }
          12 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _formattedAccountId = jsonReader.nextString()
            }
            __formattedAccountId_isSet = true
          }
          13 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _merchantId = jsonReader.nextString()
            }
            __merchantId_isSet = true
          }
          14 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _merchantURL = jsonReader.nextString()
            }
            __merchantURL_isSet = true
          }
          15 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _plasticExpiry = jsonReader.nextString()
            }
            __plasticExpiry_isSet = true
          }
          16 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              _updated_at = jsonReader.nextString()
            }
            __updated_at_isSet = true
          }
          17 -> {
            if (jsonReader.peek() == JsonReader.Token.NULL) {
              jsonReader.skipValue()
            } else {
              // Follows the same int parsing rules as balance.
              _usages = jsonReader.nextInt()
            }
            __usages_isSet = true
          }
          -1 -> {
            // Unknown name, skip it.
            jsonReader.skipName()
            // skipName followed by skipValue drops the whole pair, including any nested object or
            // array.
            jsonReader.skipValue()
          }
        }
      }
      // Consumes the closing brace, which is only valid after the loop has read every pair.
      jsonReader.endObject()
      // Properties that were not read keep the values of a default instance.
      val _default = VirtualCard()
      // Every field is passed explicitly, so each one either takes the value read or keeps
      // _default's. For example, {"balance":5,"usages":null} yields balance 5, usages null, and
      // every other field from VirtualCard().
      val _result = _default.copy(id = if (__id_isSet) _id else _default.id,
          cardData = _cardData ?: _default.cardData,
          digitalWalletTokens = if (__digitalWalletTokens_isSet) _digitalWalletTokens else _default.digitalWalletTokens,
          maskedCardNumber = if (__maskedCardNumber_isSet) _maskedCardNumber else _default.maskedCardNumber,
          product = if (__product_isSet) _product else _default.product,
          status = if (__status_isSet) _status else _default.status,
          type = if (__type_isSet) _type else _default.type,
          externalId = if (__externalId_isSet) _externalId else _default.externalId,
          accountId = if (__accountId_isSet) _accountId else _default.accountId,
          balance = if (__balance_isSet) _balance else _default.balance,
          createdOn = if (__created_on_isSet) _created_on else _default.createdOn,
          customerId = if (__customerId_isSet) _customerId else _default.customerId,
          formattedAccountId = if (__formattedAccountId_isSet) _formattedAccountId else _default.formattedAccountId,
          merchantId = if (__merchantId_isSet) _merchantId else _default.merchantId,
          merchantURL = if (__merchantURL_isSet) _merchantURL else _default.merchantURL,
          plasticExpiry = if (__plasticExpiry_isSet) _plasticExpiry else _default.plasticExpiry,
          updatedAt = if (__updated_at_isSet) _updated_at else _default.updatedAt,
          usages = if (__usages_isSet) _usages else _default.usages)
      return _result
    }
  }

  /**
   * The position of each name here is the number matched in fromJson's when, so inserting or
   * reordering names means renumbering the cases. The JSON keys are "createdOn" and "updatedAt"
   * even though the locals are spelled differently.
   */
  private companion object {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("id", "cardData",
        "digitalWalletTokens", "maskedCardNumber", "product", "status", "type", "externalId",
        "accountId", "balance", "createdOn", "customerId", "formattedAccountId", "merchantId",
        "merchantURL", "plasticExpiry", "updatedAt", "usages")
  }
}
