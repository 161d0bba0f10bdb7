/*
 * Assembles the full CheckoutRequest by handing the person to ZipPersonAdapter and the cart to
 * ZipOrderAdapter, then adding the merchant id and the cart's reference.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder2
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutRequest
import co.syvelix.sdk.data.model.checkout.ZipPerson
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart

/**
 * Entry point for mapping new Checkout model.
 * @return Checkout model as [CheckoutRequest]
 */
internal class ZipCheckoutAdapter private constructor(
    private val person: ZipPerson?,
    private val shoppingCart: ZipShoppingCart,
) : ZipModelAdapter<CheckoutRequest> {
    override fun adapt(): CheckoutRequest =
        CheckoutRequest(
            person = ZipPersonAdapter.getInstance(person).adapt(),
            order = ZipOrderAdapter.getInstance(shoppingCart).adapt(),
            merchantId = shoppingCart.merchantId ?: ZipSDKContext.merchantId,
            reference = shoppingCart.reference,
        )

    companion object : FactoryHolder2<ZipCheckoutAdapter, ZipPerson?, ZipShoppingCart>(
        ::ZipCheckoutAdapter,
    )
}
