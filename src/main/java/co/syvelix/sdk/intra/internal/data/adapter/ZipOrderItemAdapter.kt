/*
 * Maps a nullable list of ZipOrderItem to core OrderItem values. Each item's currency and type go
 * through their own adapters, and every other field is copied directly.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.OrderItem
import co.syvelix.sdk.data.model.checkout.ZipOrderItem

internal class ZipOrderItemAdapter private constructor(private val zipOrderItems: List<ZipOrderItem>?): ZipModelAdapter<List<OrderItem>> {

    override fun adapt(): List<OrderItem> {
        // A null input list gives an empty list rather than null.
        val items = mutableListOf<OrderItem>()
        // Output keeps input order, with one OrderItem per item. Each amount becomes its string
        // form.
        zipOrderItems?.forEach {
            // The currency and type can each come out null. A type whose name has no matching
            // ItemType throws and stops the whole list. itemURL and imgURL become itemURI and
            // imageURI.
            items.add(
                OrderItem(
                    name = it.name,
                    amount = it.amount.toString(),
                    currency = ZipCurrencyAdapter.getInstance(it.currency).adapt(),
                    description = it.description,
                    sku = it.sku,
                    quantity = it.quantity,
                    type = ZipItemTypeAdapter.getInstance(it.type).adapt(),
                    itemURI = it.itemURL,
                    imageURI = it.imgURL,
                    productCode = it.productCode,
                    metadata = it.metadata
                )
            )
        }
        // The list is mutable but returned typed as read-only List.
        return items
    }

    companion object : FactoryHolder<ZipOrderItemAdapter, List<ZipOrderItem>?>(::ZipOrderItemAdapter)
}
