/*
 * Holds the state of one checkout flow and runs its two network steps. requestCheckout creates a
 * checkout and keeps its id and order amount. createCharge then uses those values with the
 * selected account to send a charge and stores the adapted reply in chargeResponse. The cart, the
 * pay-now click counter and the loaded flag live here so every screen using this view model sees
 * the same values.
 */
package co.syvelix.sdk.intra.internal.ui.checkout

import androidx.lifecycle.MutableLiveData
import co.syvelix.sdk.core.internal.data.model.api.Account
import co.syvelix.sdk.core.internal.data.repository.ChargeRepository
import co.syvelix.sdk.core.internal.data.repository.CheckoutRepository
import co.syvelix.sdk.core.internal.helper.ext.generateUUID
import co.syvelix.sdk.data.model.ZipChargeResponse
import co.syvelix.sdk.internal.ui.common.viewmodel.ZipAccountViewModel
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.sdk.intra.internal.data.adapter.ZipChargeAdapter
import co.syvelix.sdk.intra.internal.data.adapter.ZipChargeResponseAdapter
import co.syvelix.sdk.intra.internal.data.adapter.ZipCheckoutAdapter
import java.util.concurrent.atomic.AtomicInteger

/**
 * Reach the max attempts of payment checkout.
 */
private const val MAX_PAY_NOW_BUTTON_RETRY_ATTEMPTS = 3

/**
 * A [ViewModel] to use in Checkout Flow.
 * Contains a source of truth for states such as:
 * - ZipShoppingCart
 */
internal class CheckoutViewModel : ZipAccountViewModel() {

    var cart: ZipShoppingCart? = null
    var chargeResponse: ZipChargeResponse? = null

    private lateinit var checkoutId: String
    private lateinit var checkoutAmount: String

    /**
     * Created once per view model instance, so every createCharge call from this instance,
     * including retries, sends the same key.
     */
    private val idempotencyKey: String by lazy { generateUUID() }
    val payNowButtonClickCount: AtomicInteger by lazy { AtomicInteger(0) }
    val hasLoadedContent: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    /**
     * The counter is never incremented here; callers bump it. With the limit of 3, this becomes
     * true on the third counted click and stays true.
     */
    val isReachMaxRetryAttempts: Boolean
        get() = payNowButtonClickCount.get() >= MAX_PAY_NOW_BUTTON_RETRY_ATTEMPTS

    fun List<Account>.checkAvailableBalances() {
        accounts.forEach {
            // A local copy of the mutable property lets the compiler smart-cast it to non-null for
            // the comparison.
            val cart = cart
            // Without a cart, every account is marked unavailable. For example, a balance of
            // "50.00" against a total of 49.99 gives true.
            it.hasAvailableBalance = cart != null && it.availableBalance.toDouble() >= cart.totalAmount
        }
    }

    /**
     * requestCheckout must finish first, because reading checkoutId or checkoutAmount before they
     * are assigned throws.
     */
    suspend fun createCharge(shoppingCart: ZipShoppingCart) {
        val chargeResponse = ZipChargeAdapter.getInstance(
            shoppingCart,
            selectedAccount,
            checkoutId,
            checkoutAmount
        ).adapt().let {
            ChargeRepository.createCharge(it, idempotencyKey)
        }
        this.chargeResponse = ZipChargeResponseAdapter.getInstance(chargeResponse, checkoutId, shoppingCart.reference).adapt()
    }

    suspend fun requestCheckout(shoppingCart: ZipShoppingCart) {
        ZipCheckoutAdapter.getInstance(shoppingCart.shopper, shoppingCart).adapt().also {
            CheckoutRepository.createCheckout(it).also { response ->
                checkoutId = response.id
                checkoutAmount = response.order.amount
            }
        }
    }
}
