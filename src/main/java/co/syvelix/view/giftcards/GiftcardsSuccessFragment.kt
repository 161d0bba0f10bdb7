package co.syvelix.view.giftcards

import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart

/**
 * Name of the first cart item, or an empty string when the cart has no items.
 */
fun ZipShoppingCart.giftcardName(): String {
    return items.firstOrNull()?.name ?: ""
}
