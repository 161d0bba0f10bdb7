/*
 * Converts optional shipping details into the core Shipping and hands the address and tracking to
 * their own adapters.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.Shipping
import co.syvelix.sdk.data.model.checkout.ZipShipping

internal class ZipShippingAdapter private constructor(private val shipping: ZipShipping?): ZipModelAdapter<Shipping?> {

    override fun adapt(): Shipping? = shipping?.let {
        // A null shipping yields null before any nested adapter runs. pickup, name and phone are
        // copied as is.
        Shipping(
            pickup = it.pickup,
            address = ZipAddressAdapter.getInstance(it.address).adapt(),
            name = it.name,
            phone = it.phone,
            tracking = ZipTrackingAdapter.getInstance(it.tracking).adapt()
        )
    }

    companion object: FactoryHolder<ZipShippingAdapter, ZipShipping?>(::ZipShippingAdapter)
}
