/*
 * Converts gift card data between the forms used across checkout: a deep-link Uri becomes a
 * Giftcard, a Giftcard becomes an order item, a shopping cart or a GiftcardOrder, and an auth SDK
 * response becomes an AuthState. A Uri is normally parsed first by toGiftcardCheckoutRequest, and
 * the resulting Giftcard then feeds toShoppingCart and toOrder. Missing or unparseable pieces
 * mostly turn into null results, and caught exceptions are logged as non-fatal.
 */
package co.syvelix.view.giftcards

import android.content.Context
import android.net.Uri

import co.syvelix.R
import co.syvelix.auth.decodeBase64AsString
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.data.model.checkout.ZipCheckoutType
import co.syvelix.sdk.data.model.checkout.ZipCurrency
import co.syvelix.sdk.data.model.checkout.ZipOrderItem
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.util.logNonFatalException
import co.syvelix.view.giftcards.data.Giftcard
import co.syvelix.view.giftcards.data.GiftcardVendors

import org.json.JSONObject

/**
 * Picks the API key string resource by vendor; the result is null when context is null or the
 * vendor is neither of the two listed.
 */
fun fetchMerchantApiKey(context: Context?, giftcard: Giftcard) = when (giftcard.vendor) {
    GiftcardVendors.PREZZEE -> context?.getString(R.string.prezzee_api_key)
    GiftcardVendors.DIGITALGLUE -> context?.getString(R.string.digital_glue_api_key)
    else -> null
}

private const val GIFTCARD_ITEM_DESCRIPTION = "Non-refundable digital gift card, delivered to the email associated with your Zip account"

/**
 * Yields an item only when both cardName and price are present, always as a single AUD unit
 * carrying the fixed description.
 */
fun Giftcard.toOrderItems(): ZipOrderItem? {
    cardName?.let { name ->
        price?.let { value ->
            return ZipOrderItem(
                name = name,
                amount = value,
                currency = ZipCurrency.AUD,
                description = GIFTCARD_ITEM_DESCRIPTION,
                quantity = 1,
                imgURL = imageUri
            )
        }
    }

    return null
}

/**
 * Missing fields print as "null" in this text.
 */
fun Giftcard.trackingInfo(): String {
    return "Card Name: $cardName, MerchantId: $uniqueId, Price: $price"
}

/**
 * The cart's metadata comes from the gifting JSON, and the cart is returned only when the order
 * item and the merchant identity are all present.
 */
fun Giftcard.toShoppingCart(referenceId: String): ZipShoppingCart? {
    val orderItem = this.toOrderItems()

    val total = orderItem?.amount

    // Copies every gifting key under the "gifting_" prefix; for example {"message":"hi"} becomes
    // "gifting_message" to "hi". An empty object or any exception gives null metadata.
    val customData = gifting?.let { g ->
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            g.keys().forEach { key ->
                map["$GIFTING_METADATA_KEY_PREFIX$key"] = g.optString(key)
            }
            if (map.isEmpty()) null else map
        } catch (ex: Exception) {
            null.also { logNonFatalException(ex) }
        }
    }

    // The total is the single item's amount, which matches the cart total because the quantity is
    // fixed at 1.
    if (orderItem != null && total != null && vendor != null && uniqueId != null) {
        try {
            return ZipShoppingCart(
                items = listOf(orderItem),
                totalAmount = total,
                merchantName = vendor?.name,
                currency = ZipCurrency.AUD,
                checkoutType = ZipCheckoutType.STANDARD,
                merchantId = uniqueId ?: "",
                reference = referenceId,
                metadata = customData
            )
        } catch (ex: Exception) {
            // A constructor failure is logged, and the function falls through to return null.
            logNonFatalException(ex)
        }
    }

    return null
}

/**
 * Copies the four token fields across unchanged.
 */
fun AuthSDKResponse.toAuthState(): AuthState {
    return AuthState(
        accessToken = accessToken,
        refreshToken = refreshToken,
        expiresIn = expiresIn,
        tokenType = tokenType
    )
}

private const val GIFTING_METADATA_KEY_PREFIX = "gifting_"

/**
 * Reads each Giftcard field from a query parameter of the same name, and absent parameters stay
 * null.
 */
fun Uri.toGiftcardCheckoutRequest(): Giftcard {
    // A price that is present but not numeric throws NumberFormatException out of this function.
    val price = this.getQueryParameter("price")?.toDouble()
    val cardId = this.getQueryParameter("cardId")
    val cardName = this.getQueryParameter("cardName")
    // Matches the vendor against enum names ignoring case, and an unknown name gives null.
    val vendor = this.getQueryParameter("vendor")?.uppercase()?.let { v -> GiftcardVendors.values().firstOrNull { it.name.equals(v, true)  } }
    val email = this.getQueryParameter("email")
    val imageUri = this.getQueryParameter("imageUri")
    val name = this.getQueryParameter("name")
    val discount = this.getQueryParameter("discount")
    val uniqueId = this.getQueryParameter("uniqueId")
    // Gifting arrives Base64-encoded JSON. A decode or parse failure is logged and leaves gifting
    // null, so the rest of the card is still built.
    val gifting = this.getQueryParameter("gifting")?.let {
        try {
            JSONObject(it.decodeBase64AsString())
        } catch (ex: Exception) {
            null.also { logNonFatalException(ex) }
        }
    }

    return Giftcard(
        price = price,
        cardId = cardId,
        vendor = vendor,
        cardName = cardName,
        email = email,
        imageUri = imageUri,
        name = name,
        discount = discount,
        uniqueId = uniqueId,
        gifting = gifting
    )
}

fun Giftcard.toOrder(
    customer: Customer?,
    chargeId: String?,
    reference: String?
): GiftcardOrder {
    // The vendor display name and customer names come across as nullable values; a null price
    // becomes the text "null" through toString.
    return GiftcardOrder(
        vendor = this.vendor?.vendorName,
        productId = this.cardId,
        chargeId = chargeId,
        lastName = customer?.lastName,
        firstName = customer?.firstName,
        email = customer?.email,
        discount = discount,
        price = price.toString(),
        reference = reference,
        cardName = cardName
    )
}
