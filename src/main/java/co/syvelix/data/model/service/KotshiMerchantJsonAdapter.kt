/*
 * Maps Merchant to and from a JSON object for Moshi. The nested branch and category lists are
 * handled by list adapters obtained from the Moshi instance at construction. fromJson gathers each
 * key into a local by its index in options, requires id, name and merchantUrl, and builds the
 * Merchant from the scalar fields first. The two lists are then applied with copy only when the
 * JSON supplied them, so an absent or null list keeps the value the Merchant constructor gives by
 * default.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiMerchantJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Merchant>("KotshiJsonAdapter(Merchant)") {
    private companion object {
        private val options: Options by lazy {
            // Order matters here: selectName returns the position in this list, so id is 0 and
            // logoImageUrl is 7, matching the branches in fromJson.
            Options.of("id", "name", "branches", "backgroundImageUrl", "merchantUrl", "categories", "salesChannel", "logoImageUrl")
        }
    }

    /**
     * Each branch object goes through the adapter Moshi resolves for Merchant.Branch, so that
     * adapter's rules apply to every element.
     */
    private val merchantBranchListAdapter: JsonAdapter<List<Merchant.Branch>> = moshi.adapter<List<Merchant.Branch>>(Types.newParameterizedType(List::class.java, Merchant.Branch::class.javaObjectType))

    private val stringListAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.javaObjectType))

    override fun toJson(writer: JsonWriter, value_: Merchant?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(value_.id)
        writer.name("name")
        writer.value(value_.name)
        writer.name("branches")
        merchantBranchListAdapter.toJson(writer, value_.branches)
        writer.name("backgroundImageUrl")
        writer.value(value_.backgroundImageUrl)
        writer.name("merchantUrl")
        writer.value(value_.merchantUrl)
        writer.name("categories")
        stringListAdapter.toJson(writer, value_.categories)
        writer.name("salesChannel")
        writer.value(value_.salesChannel)
        writer.name("logoImageUrl")
        writer.value(value_.logoImageUrl)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Merchant? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // id is a primitive Int, so 0 cannot mark it as missing. isIdSet records whether a
        // non-null value was read, which lets a real id of 0 pass while an absent id fails.
        var id: Int = 0
        var isIdSet: Boolean = false
        var name: String? = null
        var branches: List<Merchant.Branch>? = null
        var backgroundImageUrl: String? = null
        var merchantUrl: String? = null
        var categories: List<String>? = null
        var salesChannel: Int? = null
        var logoImageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        // nextInt throws if the value is not a whole number within Int range, so
                        // an id of 1.5 or 3000000000 aborts the parse.
                        id = reader.nextInt()
                        isIdSet = true
                    } else {
                        reader.skipValue()
                    }
                }
                1 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        name = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                2 -> {
                    branches = merchantBranchListAdapter.fromJson(reader)
                }
                3 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        backgroundImageUrl = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                4 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        merchantUrl = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                5 -> {
                    categories = stringListAdapter.fromJson(reader)
                }
                6 -> {
                    // Unlike id, salesChannel is optional: it stays null when absent or null and
                    // is passed to the constructor that way.
                    if (reader.peek() != JsonReader.Token.NULL) {
                        salesChannel = reader.nextInt()
                    } else {
                        reader.skipValue()
                    }
                }
                7 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        logoImageUrl = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        var error_: StringBuilder? = null
        // Only three properties are required. For example, {"id": 7} fails with a message naming
        // name and merchantUrl, while backgroundImageUrl, salesChannel and logoImageUrl may be
        // missing.
        if (!isIdSet) {
            error_ = KotshiUtils.appendNullableError(error_, "id")
        }
        if (name == null) {
            error_ = KotshiUtils.appendNullableError(error_, "name")
        }
        if (merchantUrl == null) {
            error_ = KotshiUtils.appendNullableError(error_, "merchantUrl")
        }
        error_?.let { error__ ->
            throw NullPointerException(error__.toString())
        }
        if (name == null) {
            throw NullPointerException()
        }
        if (merchantUrl == null) {
            throw NullPointerException()
        }
        var result_ = Merchant(
            id = id,
            name = name,
            backgroundImageUrl = backgroundImageUrl,
            merchantUrl = merchantUrl,
            salesChannel = salesChannel,
            logoImageUrl = logoImageUrl
        )
        // copy replaces a list only when the JSON gave one. For example, with no "categories" key,
        // categories keeps the constructor's default, while a parsed branches list replaces its
        // default.
        return result_.copy(branches = branches ?: result_.branches, categories = categories ?: result_.categories)
    }
}
