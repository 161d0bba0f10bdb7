/*
 * Turns an Account into a JSON object with the keys id, product_name, status and
 * available_balance, and parses such an object back. The two enum fields go through adapters
 * looked up from the supplied Moshi, while the strings are read and written directly. Parsing
 * fills locals in whatever order the keys arrive and skips unknown keys. It builds the Account
 * only after checking the required fields.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiAccountJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Account>("KotshiJsonAdapter(Account)") {
    private val accountProductTypeAdapter: JsonAdapter<Account.ProductType> = moshi.adapter(Account.ProductType::class.javaObjectType)

    private val accountAccountStatusAdapter: JsonAdapter<Account.AccountStatus> = moshi.adapter(Account.AccountStatus::class.javaObjectType)

    override fun toJson(writer: JsonWriter, value_: Account?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(value_.id)
        writer.name("product_name")
        accountProductTypeAdapter.toJson(writer, value_.productType)
        writer.name("status")
        accountAccountStatusAdapter.toJson(writer, value_.status)
        writer.name("available_balance")
        writer.value(value_.availableBalance)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Account? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var id: String? = null
        var productType: Account.ProductType? = null
        var status: Account.AccountStatus? = null
        var availableBalance: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in OPTIONS, or -1 for an unlisted key, so the
            // branch numbers below must follow that list's order.
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    // An explicit null is skipped and leaves id unchanged: {"id":"a","id":null}
                    // keeps "a", and a lone null counts as missing.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextString()
                    }
                }

                // Both enum fields are optional, and each stays null if its key never appears.
                1 -> productType = accountProductTypeAdapter.fromJson(reader)

                2 -> status = accountAccountStatusAdapter.fromJson(reader)

                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        availableBalance = reader.nextString()
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Collect every missing required property before failing.
        var errorBuilder: StringBuilder? = null
        // Property names, not JSON keys, are recorded, and both checks run before throwing. A body
        // lacking both therefore reports id and availableBalance in one NullPointerException.
        if (id == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "id")
        }
        if (availableBalance == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "availableBalance")
        }
        if (errorBuilder != null) {
            throw NullPointerException(errorBuilder.toString())
        }
        // The !! operators cannot fail after the check above.
        return Account(
            id = id!!,
            productType = productType,
            status = status,
            availableBalance = availableBalance!!,
        )
    }

    private companion object {
        val OPTIONS: JsonReader.Options = JsonReader.Options.of(
            "id",
            "product_name",
            "status",
            "available_balance",
        )
    }
}
