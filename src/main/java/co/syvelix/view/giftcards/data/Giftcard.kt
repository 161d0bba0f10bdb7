/*
 * Holds a gift card's details, with optional gifting data kept as a raw JSONObject; the getters
 * read recipient and delivery fields from it by the key constants and turn a missing or blank
 * value into null, and the schedule date is also reformatted for display.
 */
package co.syvelix.view.giftcards.data

import co.syvelix.util.toISO8601Date
import co.syvelix.util.toReadableFormat
import org.json.JSONObject

data class Giftcard(
    val price: Double? = null,
    val cardId: String? = null,
    val vendor: GiftcardVendors? = null,
    val cardName: String? = null,
    val email: String? = null,
    val imageUri: String? = null,
    val name: String? = null,
    val discount: String? = null,
    val uniqueId: String? = null,
    val gifting: JSONObject? = null
) {
    companion object {
        const val GIFTING_MESSAGE_JSON_KEY = "message"
        const val GIFTING_DELIVERY_DATE_JSON_KEY = "deliveryDate"
        const val GIFTING_RECIPIENT_EMAIL_JSON_KEY = "recipientEmail"
        const val GIFTING_RECIPIENT_NAME_JSON_KEY = "recipientName"
        const val GIFTING_RECIPIENT_EMAIL_VERIFICATION_JSON_KEY = "recipientEmailVerification"
    }

    fun getRecipientEmail(): String? {
        // optString gives an empty string for a missing key, which ifBlank maps to null, so
        // callers see either null or real text.
        return gifting?.optString(GIFTING_RECIPIENT_EMAIL_JSON_KEY)?.ifBlank { null }
    }

    fun getRecipientName(): String? {
        return gifting?.optString(GIFTING_RECIPIENT_NAME_JSON_KEY)?.ifBlank { null }
    }

    fun getScheduleDate(): String? {
        return gifting?.optString(GIFTING_DELIVERY_DATE_JSON_KEY)?.ifBlank { null }?.let {
            // tries to parse as date, returns null if it can not
            val date = try {
                it.toISO8601Date()
            } catch (e: Exception) {
                null
            }
            date?.toReadableFormat()
        }
    }
}
