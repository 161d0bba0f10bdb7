package co.syvelix.sdk.data.model.checkout

import android.content.Context
import android.os.Parcelable
import co.syvelix.sdk.ui.R

/**
 * Represents a shopping cart for a Zip transaction.
 *
 * @property items The list of items in the shopping cart.
 * @property shopper The details of the shopper.
 * @property shipping The shipping details for the order.
 * @property currency The currency used for the transaction (defaults to AUD).
 * @property delivery The cost of delivery. Added as a shipping item when greater than 0.
 * @property gst The GST or tax amount added to the transaction. Added as a tax item when greater than 0.
 * @property totalAmount The total amount for the transaction, including items, shipping, and tax.
 * @property checkoutType The type of checkout.
 * @property autoCapture Whether the transaction should automatically capture payments.
 * @property merchantName An optional name of the merchant.
 * @property merchantId An optional identifier for the merchant.
 * @property reference An optional reference for the transaction.
 * @property metadata Additional metadata associated with the transaction.
 * @property ctx The context, required for generating localized strings or resources.
 *
 * @constructor Creates an instance of [AbstractZipShoppingCart].
 */
abstract class AbstractZipShoppingCart @JvmOverloads constructor(
    open val items: List<ZipOrderItem>,
    open val shopper: ZipPerson? = null,
    open val shipping: ZipShipping? = null,
    open val currency: ZipCurrency = ZipCurrency.AUD,
    open val delivery: Double = 0.0,
    open val gst: Double = 0.0,
    open val totalAmount: Double,
    open val checkoutType: ZipCheckoutType? = null,
    open val autoCapture: Boolean = true,
    open val merchantName: String? = null,
    open val merchantId: String? = null,
    open val reference: String? = null,
    open val metadata: Map<String, Any>? = null,
    private val ctx: Context
) : Parcelable {

    /**
     * Built once on first access. It holds the cart items, then a shipping item, then a tax item,
     * in that order.
     */
    val totalOrderItems: List<ZipOrderItem> by lazy { generateShippingAndTaxItems }

    private val generateShippingAndTaxItems: List<ZipOrderItem> by lazy {
        // Copies into a new list, so adding the extra items never changes items.
        val mutableItems = ArrayList(items)
        // A delivery of zero or less adds no shipping item.
        val deliveryAmount = if (delivery > 0) delivery else null
        deliveryAmount?.let {
            mutableItems.add(
                ZipOrderItem(
                    name = ZipOrderItemType.SHIPPING.name,
                    amount = it,
                    currency = currency,
                    type = ZipOrderItemType.SHIPPING
                )
            )
        }
        // A gst of zero or less adds no tax item.
        val gstAmount = if (gst > 0) gst else null
        gstAmount?.let {
            mutableItems.add(
                ZipOrderItem(
                    name = ZipOrderItemType.TAX.name,
                    amount = it,
                    currency = currency,
                    type = ZipOrderItemType.TAX
                )
            )
        }
        mutableItems
    }

    /**
     * Sums only items, so delivery and gst are not included.
     */
    val itemsTotal: Double get() = items.sumOf { it.amount.toBigDecimal() }.toDouble()
    /**
     * Uses a literal dollar sign and two decimal places, e.g. 12.5 becomes "$12.50".
     */
    val displayedItemTotalAmount: String get() = "$${String.format("%.2f", itemsTotal)}"
    val displayedYourTotalAmount: String get() = "$${String.format("%.2f", totalAmount)}"
    /**
     * A zero or negative delivery is shown as "FREE", never "$0.00".
     */
    val displayedDeliveryAmount: String get() = if (delivery > 0) "$${String.format("%.2f", delivery)}" else "FREE"
    val displayedGSTAmount: String get() = if (gst > 0) "$${String.format("%.2f", gst)}" else "FREE"

    /**
     * Throws IllegalArgumentException with a localized message if any amount has more than two
     * decimal places. ctx is needed only to build that message.
     */
    protected fun validate() {
        val isValidAmounts = gst.isValidAmount() &&
                delivery.isValidAmount() &&
                itemsTotal.isValidAmount() &&
                totalAmount.isValidAmount() &&
                items.all { it.amount.isValidAmount() }

        if (!isValidAmounts) {
            throw IllegalArgumentException(
                ctx.getString(R.string.co_syvelix_checkout_validation_error_2dp)
            )
        }
    }

    // Checks that an amount has at most 2 decimal places
    private fun Double.isValidAmount(): Boolean {
        // Counts the digits after the dot in Double.toString, e.g. 12.5 and 10.0 pass, 12.345
        // fails.
        val text = this.toString()
        val dotIndex = text.indexOf('.')
        return dotIndex == -1 || text.substring(dotIndex + 1).length <= 2
    }
}
