package co.syvelix.view.giftcards.data

import co.syvelix.util.toISO8601Date
import co.syvelix.util.toReadableFormat

data class GiftcardStatusResponse (
    val ID: String,
    val price: Double,
    val image: String,
    val vendor: String,
    val cardName: String,
    val zipStatus: GiftCardStatus,
    val gifting: GiftingOption?,
    val link: String?,
    val delegateLink: String?,
    val vendorOrderReference: String,
    val zipOrderReference: String,
    val vendorStatus: String,
    val discount: Double,
    val retryCounter: Int,
    val chargeId: String,
    val email: String,
) {

    /**
     * Gift card statuses
     *
     */
    enum class GiftCardStatus {
        PENDING,
        SUCCESS,
        FAILED
    }

    /**
     * Recipient details used when the gift card is sent to another person
     */
    data class GiftingOption (
        val recipientEmail: String?,
        val recipientName: String?,
        val message: String?,
        val deliveryDate: String?
    ) {
        fun getDisplayGiftingRecipientInfo(): String {
                // Both name and email are needed; if either is null or blank, a generic
                // placeholder is shown instead of a half-filled pair.
                return if (recipientEmail.isNullOrBlank() || recipientName.isNullOrBlank()) {
                    //if recipient email or recipient name is blank, then we do not have enough
                    //valid information to display
                    "your friend's email"
                } else {
                    "$recipientName ($recipientEmail)"
                }
            }

        fun getDisplayGiftingDeliveryDate(): String {
            val dateTime = deliveryDate?.let {
                // Any parse failure becomes null, so a malformed date shows the placeholder
                // instead of throwing.
                try {
                     deliveryDate.toISO8601Date()
                } catch(ex: Exception) {
                    null
                }
            }

            // Null here covers both a missing and an unparseable delivery date.
            return dateTime?.toReadableFormat() ?: "scheduled date"
        }
    }
}
