/*
 * Builds a CreateChargeRequest from the shopping cart, the account, and a checkout id and amount
 * supplied by the caller.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder4
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.Account
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeRequest
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart

internal class ZipChargeAdapter private constructor(
    private val shoppingCart: ZipShoppingCart,
    private val account: Account,
    private val checkoutId: String,
    private val amount: String,
) : ZipModelAdapter<CreateChargeRequest> {
    override fun adapt(): CreateChargeRequest {
        return CreateChargeRequest(
            amount = amount,
            capture = shoppingCart.autoCapture,
            metadata = shoppingCart.metadata,
            accountId = account.id,
            checkoutId = checkoutId,
            merchantId = shoppingCart.merchantId ?: ZipSDKContext.merchantId,
        )
    }

    /**
     * Factory arguments follow the constructor: cart, account, checkoutId, then amount. The last
     * two are both String, so swapping them still compiles.
     */
    companion object : FactoryHolder4<ZipChargeAdapter, ZipShoppingCart, Account, String, String>(
        ::ZipChargeAdapter,
    )
}
