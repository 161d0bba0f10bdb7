/*
 * Converts AccountType objects to and from JSON through Moshi, and hands the product and fees
 * values to adapters obtained once from the supplied Moshi instance. toJson writes each property
 * under the JSON name that fromJson matches by index in the options table. fromJson reads into
 * local variables, skips unknown names, and reports all absent required properties together before
 * it constructs the AccountType. referenceCode, id and tz_min_repayment_amount may be missing or
 * null, while the other five are required.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * A `com.squareup.moshi.JsonAdapter` for [AccountType] with Kotshi.
 */
internal class KotshiAccountTypeJsonAdapter(moshi: Moshi) : NamedJsonAdapter<AccountType>("KotshiJsonAdapter(AccountType)") {
    private val productTypeAdapter: JsonAdapter<ProductType> = moshi.adapter(ProductType::class.java)
    private val feesAdapter: JsonAdapter<Fees> = moshi.adapter(Fees::class.java)

    /**
     * A null AccountType becomes a JSON null. Otherwise the key names match those in options, so
     * fromJson can read the output back.
     */
    override fun toJson(writer: JsonWriter, value: AccountType?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("referenceCode")
        writer.value(value.referenceCode)
        writer.name("id")
        writer.value(value.id)
        writer.name("name")
        writer.value(value.name)
        writer.name("product")
        productTypeAdapter.toJson(writer, value.product)
        writer.name("min_repayment_amount")
        writer.value(value.minRepayment)
        writer.name("min_repayment_percentage")
        writer.value(value.minRepaymentPercentage)
        writer.name("tz_min_repayment_amount")
        writer.value(value.tapAndZipRepaymentAmount)
        writer.name("fees")
        feesAdapter.toJson(writer, value.fees)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): AccountType? {
        if (reader.peek() === JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var referenceCode: String? = null
        var id: String? = null
        var name: String? = null
        var product: ProductType? = null
        // minRepayment is paired with an IsSet flag because 0.0 alone cannot show whether the key
        // was present.
        var minRepayment = 0.0
        var minRepaymentIsSet = false
        var minRepaymentPercentage: String? = null
        var tapAndZipRepaymentAmount: Double? = null
        var fees: Fees? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Null referenceCode, id or name values are skipped and leave the local null,
                    // and of these only name is then reported missing.
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        referenceCode = reader.nextString()
                    }
                }
                1 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextString()
                    }
                }
                2 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        name = reader.nextString()
                    }
                }
                3 -> product = productTypeAdapter.fromJson(reader)
                4 -> if (reader.peek() === JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // nextDouble also accepts a numeric string, so a quoted "12.5" parses to 12.5.
                    // A null leaves minRepaymentIsSet false, and the property is reported missing.
                    minRepayment = reader.nextDouble()
                    minRepaymentIsSet = true
                }
                5 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // nextString returns a JSON number in its string form, so this field
                        // accepts both quoted and unquoted values.
                        minRepaymentPercentage = reader.nextString()
                    }
                }
                6 -> if (reader.peek() === JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // Unlike minRepayment, this value has no IsSet flag: a null or absent value
                    // simply leaves it null, and the AccountType receives null.
                    tapAndZipRepaymentAmount = reader.nextDouble()
                }
                7 -> fees = feesAdapter.fromJson(reader)
                -1 -> {
                    // Unknown names and their values, nested ones included, are skipped so that
                    // extra fields in a payload are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent required properties are collected in one builder. For example, a payload with a
        // null min_repayment_amount and no fees throws one NullPointerException that lists
        // minRepayment and fees.
        var _missingProperties: StringBuilder? = null
        if (name == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "name")
        }
        if (product == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "product")
        }
        if (!minRepaymentIsSet) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "minRepayment")
        }
        if (minRepaymentPercentage == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "minRepaymentPercentage")
        }
        if (fees == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "fees")
        }
        if (_missingProperties != null) throw NullPointerException(_missingProperties.toString())
        // These follow the combined check and only narrow the locals to non-null types for the
        // constructor.
        if (name == null) throw NullPointerException()
        if (product == null) throw NullPointerException()
        if (minRepaymentPercentage == null) throw NullPointerException()
        if (fees == null) throw NullPointerException()
        return AccountType(
                referenceCode,
                id,
                name!!,
                product!!,
                minRepayment,
                minRepaymentPercentage!!,
                tapAndZipRepaymentAmount,
                fees!!
        )
    }

    companion object {
        /**
         * The order of names sets the indexes used by the when branches in fromJson, so both must
         * change together.
         */
        @JvmStatic
        private val options = JsonReader.Options.of(
                "referenceCode",
                "id",
                "name",
                "product",
                "min_repayment_amount",
                "min_repayment_percentage",
                "tz_min_repayment_amount",
                "fees"
        )
    }

}
