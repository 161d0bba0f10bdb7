/*
 * Converts QR charge responses between JSON and QrChargePostResponse, where id is the only
 * required property. fromJson reads status, created and message without presence flags, so values
 * that are absent or null stay null. The message property is handled by an
 * OrderConfirmErrorMessage adapter taken from Moshi. If id never arrived as a non-null string,
 * fromJson throws a NullPointerException.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [QrChargePostResponse].
 */
class KotshiQrChargePostResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<QrChargePostResponse>("KotshiJsonAdapter(QrChargePostResponse)") {

    /**
     * Looked up once when this adapter is constructed and shared by toJson and fromJson for the
     * message property.
     */
    private val orderConfirmErrorMessageAdapter: JsonAdapter<OrderConfirmErrorMessage> = moshi.adapter<OrderConfirmErrorMessage>(OrderConfirmErrorMessage::class.java)
    override fun toJson(writer: JsonWriter, value: QrChargePostResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("id")
        writer.value(value.id)
        writer.name("status")
        writer.value(value.status)
        writer.name("created")
        writer.value(value.created)
        writer.name("message")
        orderConfirmErrorMessageAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): QrChargePostResponse? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()

        var id: String? = null
        var idSet = false
        var status: String? = null
        // created is decoded with nextLong, so a present value must be an integral number.
        var created: Long? = null
        var message: OrderConfirmErrorMessage? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null id is skipped without setting idSet, so {"id": null, "status": "ok"}
                    // throws with id named as missing.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextString()
                        idSet = true
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        status = reader.nextString()
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        created = reader.nextLong()
                    }
                }
                3 -> {
                    // Whatever the delegate returns is stored directly; message is optional, so a
                    // null result is accepted.
                    message = orderConfirmErrorMessageAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var resultError: StringBuilder? = null
        // status, created and message are not checked, so {"id": "a"} is enough to build a
        // response with those three left null.
        if (!idSet) resultError = appendNullableError(resultError, "id")
        if (resultError != null) {
            throw NullPointerException(resultError.toString())
        }
        @Suppress("UNCHECKED_CAST")
        return QrChargePostResponse(id = id as String, status = status, created = created, message = message)
    }
    private companion object {
        /**
         * Indices must match the when branches: id is 0, status 1, created 2 and message 3.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("id", "status", "created", "message")
    }
}
