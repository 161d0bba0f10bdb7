/*
 * Converts Account objects to and from JSON objects through Moshi, and hands nested and enum-like
 * values to adapters fetched once from the Moshi instance passed in. toJson writes every property
 * under a fixed JSON name, and fromJson reads the same names back by matching them by position in
 * the shared options table. fromJson gathers fields into local variables and collects every absent
 * required property into one error message before it builds the Account. Unknown JSON names are
 * skipped, so extra fields in a payload do not stop parsing.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.adapters.CreditLimitIncreaseBoolean
import co.syvelix.data.model.service.RefLink

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import org.threeten.bp.ZonedDateTime

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * A `com.squareup.moshi.JsonAdapter` for [Account] with Kotshi.
 */
internal class KotshiAccountJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Account>("KotshiJsonAdapter(Account)") {
    /**
     * Each delegate adapter is looked up once here, so reading or writing an Account needs no
     * further Moshi lookups.
     */
    private val accountAccountStatusAdapter: JsonAdapter<Account.AccountStatus> = moshi.adapter(Account.AccountStatus::class.java)
    private val balanceAdapter: JsonAdapter<Balance> = moshi.adapter(Balance::class.java)
    private val arrearsAdapter: JsonAdapter<Arrears> = moshi.adapter(Arrears::class.java)
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(ZonedDateTime::class.java)
    private val accountTypeAdapter: JsonAdapter<AccountType> = moshi.adapter(AccountType::class.java)
    private val refLinkListAdapter: JsonAdapter<List<RefLink>> = moshi.adapter(Types.newParameterizedType(List::class.java, RefLink::class.java))
    /**
     * Looked up with the CreditLimitIncreaseBoolean qualifier, so Moshi uses the adapter
     * registered for that annotation rather than its plain Boolean adapter; a null result from it
     * counts as a missing required value.
     */
    private val creditLimitIncreaseBooleanBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, CreditLimitIncreaseBoolean::class.java)
    private val accountCreditLimitIncreaseStatusAdapter: JsonAdapter<Account.CreditLimitIncreaseStatus> = moshi.adapter(Account.CreditLimitIncreaseStatus::class.java)

    /**
     * A null Account becomes a JSON null; otherwise each property is written under the name
     * fromJson expects, so the output can be read back. Whether null-valued members appear depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: Account?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(value.id)
        writer.name("status")
        accountAccountStatusAdapter.toJson(writer, value.status)
        writer.name("balance")
        balanceAdapter.toJson(writer, value.balance)
        writer.name("consumer_id")
        writer.value(value.consumerId)
        writer.name("arrear_detail")
        arrearsAdapter.toJson(writer, value.arrears)
        writer.name("due_date")
        zonedDateTimeAdapter.toJson(writer, value.dueDate)
        writer.name("statement_date")
        zonedDateTimeAdapter.toJson(writer, value.statementDate)
        writer.name("account_type")
        accountTypeAdapter.toJson(writer, value.type)
        writer.name("locked")
        writer.value(value.isLocked)
        writer.name("_links")
        refLinkListAdapter.toJson(writer, value.refLinks)
        writer.name("creditProfileLimitEligibility")
        creditLimitIncreaseBooleanBooleanAdapter.toJson(writer, value.isCreditLimitIncreaseAvailable)
        writer.name("creditProfileLimitStatus")
        accountCreditLimitIncreaseStatusAdapter.toJson(writer, value.creditLimitIncreaseStatus)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Account? {
        // A JSON null yields a null Account instead of an error, and nextNull consumes the token.
        if (reader.peek() === JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var id: String? = null
        var status: Account.AccountStatus? = null
        var balance: Balance? = null
        // Primitive fields are paired with an IsSet flag because 0 or false alone cannot show
        // whether the key was present.
        var consumerId = 0
        var consumerIdIsSet = false
        var arrears: Arrears? = null
        var dueDate: ZonedDateTime? = null
        var statementDate: ZonedDateTime? = null
        var type: AccountType? = null
        var isLocked = false
        var isLockedIsSet = false
        var refLinks: List<RefLink>? = null
        var isCreditLimitIncreaseAvailable: Boolean? = null
        var creditLimitIncreaseStatus: Account.CreditLimitIncreaseStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the name in options, or -1 for any other name, so
            // the branch numbers below must follow the order of that table.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for id is skipped and leaves id null, so it is then
                    // reported as missing.
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextString()
                    }
                }
                1 -> status = accountAccountStatusAdapter.fromJson(reader)
                2 -> balance = balanceAdapter.fromJson(reader)
                // A null or absent consumer_id leaves consumerIdIsSet false, so it is reported
                // missing even though consumerId holds 0.
                3 -> if (reader.peek() === JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    consumerId = reader.nextInt()
                    consumerIdIsSet = true
                }
                4 -> arrears = arrearsAdapter.fromJson(reader)
                5 -> dueDate = zonedDateTimeAdapter.fromJson(reader)
                6 -> statementDate = zonedDateTimeAdapter.fromJson(reader)
                7 -> type = accountTypeAdapter.fromJson(reader)
                // A null locked is skipped like an absent one, so the constructor default stays in
                // place.
                8 -> if (reader.peek() === JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    isLocked = reader.nextBoolean()
                    isLockedIsSet = true
                }
                9 -> refLinks = refLinkListAdapter.fromJson(reader)
                10 -> isCreditLimitIncreaseAvailable = creditLimitIncreaseBooleanBooleanAdapter.fromJson(reader)
                11 -> creditLimitIncreaseStatus = accountCreditLimitIncreaseStatusAdapter.fromJson(reader)
                -1 -> {
                    // Unknown names are consumed along with their values, whole objects included,
                    // so the loop stays aligned with the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every absent required property is appended to one builder. A payload that lacks both id
        // and type therefore fails with a single NullPointerException that names both, instead of
        // stopping at the first.
        var _missingProperties: StringBuilder? = null
        if (id == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "id")
        }
        if (status == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "status")
        }
        if (balance == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "balance")
        }
        if (!consumerIdIsSet) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "consumerId")
        }
        if (type == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "type")
        }
        if (isCreditLimitIncreaseAvailable == null) {
            _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "isCreditLimitIncreaseAvailable")
        }
        if (_missingProperties != null) throw NullPointerException(_missingProperties.toString())
        // These cannot fire after the combined check. They let the compiler treat the locals as
        // non-null in the constructor call.
        if (id == null) throw NullPointerException()
        if (status == null) throw NullPointerException()
        if (balance == null) throw NullPointerException()
        if (type == null) throw NullPointerException()
        if (isCreditLimitIncreaseAvailable == null) throw NullPointerException()
        // isLocked keeps the constructor default unless the JSON supplied it
        return Account(
                id,
                status,
                balance!!,
                consumerId,
                arrears,
                dueDate,
                statementDate,
                type!!,
                refLinks = refLinks,
                isCreditLimitIncreaseAvailable = isCreditLimitIncreaseAvailable,
                creditLimitIncreaseStatus = creditLimitIncreaseStatus
        ).let { it.copy(isLocked = if (isLockedIsSet) isLocked else it.isLocked) }
    }

    companion object {
        /**
         * The order of names here sets the indexes matched in fromJson, so inserting or reordering
         * a name shifts every later branch.
         */
        @JvmStatic
        private val options = JsonReader.Options.of(
                "id",
                "status",
                "balance",
                "consumer_id",
                "arrear_detail",
                "due_date",
                "statement_date",
                "account_type",
                "locked",
                "_links",
                "creditProfileLimitEligibility",
                "creditProfileLimitStatus"
        )
    }

}
