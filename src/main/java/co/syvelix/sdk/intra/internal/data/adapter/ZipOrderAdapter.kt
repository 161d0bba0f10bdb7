/*
 * Builds the core Order from a ZipShoppingCart. It passes the cart's currency, items and shipping
 * to their own adapters and copies the remaining fields directly, so one call converts the whole
 * cart tree.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.Order
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart

internal class ZipOrderAdapter private constructor(private val shoppingCart: ZipShoppingCart) : ZipModelAdapter<Order> {

    override fun adapt(): Order = shoppingCart.let {
        // Amount is sent as the string form of totalAmount. The email stays null when there is no
        // shopper. If the currency adapter returns null, the !! throws NullPointerException and no
        // Order is built.
        Order(
            amount = shoppingCart.totalAmount.toString(),
            currency = ZipCurrencyAdapter.getInstance(shoppingCart.currency).adapt()!!,
            email = shoppingCart.shopper?.email,
            items = ZipOrderItemAdapter.getInstance(shoppingCart.totalOrderItems).adapt(),
            metadata = shoppingCart.metadata,
            shipping = ZipShippingAdapter.getInstance(shoppingCart.shipping).adapt(),
        )
    }

    /**
     * The cart parameter is non-null here, unlike the nullable inputs of the nested adapters.
     */
    companion object : FactoryHolder<ZipOrderAdapter, ZipShoppingCart>(::ZipOrderAdapter)
}
