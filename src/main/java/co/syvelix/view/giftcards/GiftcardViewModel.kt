package co.syvelix.view.giftcards

/**
 * Tag for errors raised while placing a gift card order.
 */
const val giftcardsPlaceOrderTag = "giftcards_place_order_error"
