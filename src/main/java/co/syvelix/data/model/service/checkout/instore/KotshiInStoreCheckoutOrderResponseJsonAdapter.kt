/*
 * Converts in-store checkout order responses between JSON objects and InStoreCheckoutOrderResponse
 * values using Moshi's streaming reader and writer. toJson writes the nine snake_case properties
 * in a fixed order and hands order_status to a nested adapter obtained from Moshi. fromJson
 * matches names through the shared options table, whose indices must line up with the when
 * branches. Every property is required: fromJson tracks each one with a Set flag or a null check.
 * After the object closes, it throws a NullPointerException listing every property that was absent
 * or null, before any instance is built.
 */
package co.syvelix.data.model.service.checkout.instore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [InStoreCheckoutOrderResponse].
 */
class KotshiInStoreCheckoutOrderResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<InStoreCheckoutOrderResponse>("KotshiJsonAdapter(InStoreCheckoutOrderResponse)") {

    /**
     * Resolved from the Moshi instance once, when this adapter is constructed, and reused by both
     * toJson and fromJson for the order_status value.
     */
    private val inStoreCheckoutOrderResponseOrderStatusAdapter: JsonAdapter<InStoreCheckoutOrderResponse.OrderStatus> = moshi.adapter<InStoreCheckoutOrderResponse.OrderStatus>(InStoreCheckoutOrderResponse.OrderStatus::class.java)
    override fun toJson(writer: JsonWriter, value: InStoreCheckoutOrderResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("id")
        writer.value(value.id)
        writer.name("order_found")
        writer.value(value.orderFound)
        writer.name("requires_confirmation")
        writer.value(value.requiresConfirmation)
        writer.name("store_name")
        writer.value(value.storeName)
        writer.name("order_status")
        // order_status is the only property not written with writer.value; its JSON form is
        // whatever the delegate adapter produces.
        inStoreCheckoutOrderResponseOrderStatusAdapter.toJson(writer, value.orderStatus)
        writer.name("amount")
        writer.value(value.amount)
        writer.name("interest_free_months")
        writer.value(value.interestFreeMonths)
        writer.name("merchant_id")
        writer.value(value.merchantId)
        writer.name("time_out_seconds")
        writer.value(value.timeOutSeconds)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): InStoreCheckoutOrderResponse? {
        // A top-level JSON null yields null instead of an exception, and nextNull consumes that
        // token so the reader stays positioned.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()

        // Primitives start at placeholder zeros and false, but the Set flags, not these values,
        // decide whether a property arrived, so a placeholder never reaches the constructor.
        var id: Int = 0
        var idSet = false
        var orderFound: Boolean = false
        var orderFoundSet = false
        var requiresConfirmation: Boolean = false
        var requiresConfirmationSet = false
        var storeName: String? = null
        var storeNameSet = false
        // orderStatus has no Set flag; still being null after the loop is itself the sign that it
        // was missing.
        var orderStatus: InStoreCheckoutOrderResponse.OrderStatus? = null
        var amount: Double = 0.0
        var amountSet = false
        var interestFreeMonths: Int = 0
        var interestFreeMonthsSet = false
        var merchantId: Int = 0
        var merchantIdSet = false
        var timeOutSeconds: Int = 0
        var timeOutSecondsSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the name in options, or -1 for any other name; a
            // repeated name simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is consumed and ignored, leaving idSet false so the property is
                    // later reported as missing; the same pattern guards each scalar branch below.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextInt()
                        idSet = true
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        orderFound = reader.nextBoolean()
                        orderFoundSet = true
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        requiresConfirmation = reader.nextBoolean()
                        requiresConfirmationSet = true
                    }
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        storeName = reader.nextString()
                        storeNameSet = true
                    }
                }
                4 -> {
                    // No null check here: whatever the delegate returns, including null, is
                    // stored, and a null result is caught by the orderStatus check after the loop.
                    orderStatus = inStoreCheckoutOrderResponseOrderStatusAdapter.fromJson(reader)
                }
                5 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        amount = reader.nextDouble()
                        amountSet = true
                    }
                }
                6 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        interestFreeMonths = reader.nextInt()
                        interestFreeMonthsSet = true
                    }
                }
                7 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        merchantId = reader.nextInt()
                        merchantIdSet = true
                    }
                }
                8 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        timeOutSeconds = reader.nextInt()
                        timeOutSecondsSet = true
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the name and then its value keeps the reader aligned on the next
                    // property, so extra fields in the payload are tolerated.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing names are accumulated rather than failing on the first; for example {"id": 5,
        // "order_found": true} ends with one exception naming requiresConfirmation, storeName,
        // orderStatus, amount, interestFreeMonths, merchantId and timeOutSeconds in that order.
        var resultError: StringBuilder? = null
        if (!idSet) resultError = appendNullableError(resultError, "id")
        if (!orderFoundSet) resultError = appendNullableError(resultError, "orderFound")
        if (!requiresConfirmationSet) resultError = appendNullableError(resultError, "requiresConfirmation")
        if (!storeNameSet) resultError = appendNullableError(resultError, "storeName")
        if (orderStatus == null) resultError = appendNullableError(resultError, "orderStatus")
        if (!amountSet) resultError = appendNullableError(resultError, "amount")
        if (!interestFreeMonthsSet) resultError = appendNullableError(resultError, "interestFreeMonths")
        if (!merchantIdSet) resultError = appendNullableError(resultError, "merchantId")
        if (!timeOutSecondsSet) resultError = appendNullableError(resultError, "timeOutSeconds")
        if (resultError != null) {
            throw NullPointerException(resultError.toString())
        }
        // The casts of storeName and orderStatus cannot fail at this point, because the checks
        // above already threw if either was still null.
        @Suppress("UNCHECKED_CAST")
        return InStoreCheckoutOrderResponse(id = id, orderFound = orderFound, requiresConfirmation = requiresConfirmation, storeName = storeName as String,
                orderStatus = orderStatus as InStoreCheckoutOrderResponse.OrderStatus, amount = amount, interestFreeMonths = interestFreeMonths, merchantId = merchantId,
                timeOutSeconds = timeOutSeconds)
    }
    private companion object {
        /**
         * The order of these names defines the indices matched in fromJson, so inserting or
         * reordering an entry requires renumbering the branches.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("id", "order_found", "requires_confirmation", "store_name", "order_status", "amount", "interest_free_months", "merchant_id", "time_out_seconds")
    }
}
