/*
 * Maps an optional ZipAddress to the checkout API Address, giving null for a null address; the
 * private constructor means instances come from the companion factory.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.Address
import co.syvelix.sdk.data.model.checkout.ZipAddress

internal class ZipAddressAdapter private constructor(
    private val address: ZipAddress?
) : ZipModelAdapter<Address?> {
    override fun adapt(): Address? = address?.let {
        // The arguments are positional, so this order must match Address's constructor; country is
        // sent as its toString text.
        Address(
            it.city,
            it.country.toString(),
            it.line1,
            it.line2,
            it.postalCode,
            it.state,
            it.givenName,
            it.lastName,
        )
    }

    companion object : FactoryHolder<ZipAddressAdapter, ZipAddress?>(
        ::ZipAddressAdapter,
    )
}
