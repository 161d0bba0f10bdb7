/*
 * Copies an optional ZipDOB into the API DOB, returning null for a null input.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.DOB
import co.syvelix.sdk.data.model.checkout.ZipDOB

internal class ZipDOBAdapter private constructor(
    private val dob: ZipDOB?
) : ZipModelAdapter<DOB?> {
    /**
     * Day, month and year are passed positionally in that order.
     */
    override fun adapt(): DOB? = dob?.let { DOB(it.day, it.month, it.year) }

    companion object : FactoryHolder<ZipDOBAdapter, ZipDOB?>(::ZipDOBAdapter)
}
