/*
 * Reads the value once as a generic JSON tree, so both adapters can try the same data. Card
 * details are tried first, and bank account details are used when the card adapter throws
 * JsonDataException. A JSON null gives null without calling either adapter. Other exceptions, or a
 * failure in the bank adapter, propagate.
 */
package co.syvelix.data.adapters

import co.syvelix.data.model.service.BankAccount
import co.syvelix.data.model.service.CardDetails
import co.syvelix.data.model.service.RepaymentMethodDetails
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader

object RepaymentMethodDetailsAdapter {
    @FromJson
    fun fromJson(
        reader: JsonReader,
        cardDetailsAdapter: JsonAdapter<CardDetails>,
        bankAccountAdapter: JsonAdapter<BankAccount>
    ): RepaymentMethodDetails? = reader.readJsonValue()?.let {
        try {
            // Try to unpack card details
            cardDetailsAdapter.fromJsonValue(it)
        } catch (e: JsonDataException) {
            // If unpacking card details fails, try to unpack bank account details
            bankAccountAdapter.fromJsonValue(it)
        }
    }
}
