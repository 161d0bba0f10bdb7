/*
 * Maps an optional ZipCurrency to the API Currency by looking up the constant whose name equals
 * the ZipCurrency's toString text.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency
import co.syvelix.sdk.data.model.checkout.ZipCurrency

internal class ZipCurrencyAdapter private constructor(
    private val currency: ZipCurrency?
) : ZipModelAdapter<Currency?> {

    /**
     * Null yields null; a name with no matching constant makes valueOf throw.
     */
    override fun adapt(): Currency? = currency?.let { Currency.valueOf(it.toString()) }

    companion object : FactoryHolder<ZipCurrencyAdapter, ZipCurrency?>(::ZipCurrencyAdapter)
}
