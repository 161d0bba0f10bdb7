/*
 * Copies optional tracking details into the core Tracking field by field, without any changes.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.Tracking
import co.syvelix.sdk.data.model.checkout.ZipTracking

internal class ZipTrackingAdapter private constructor(private val tracking: ZipTracking?) : ZipModelAdapter<Tracking?> {

    /**
     * Null input yields null, so Shipping simply carries no tracking.
     */
    override fun adapt(): Tracking? = tracking?.let {
        Tracking(
            number = it.number,
            uri = it.uri,
            carrier = it.carrier
        )
    }
    /**
     * Used by the shipping adapter through getInstance with the possibly null tracking value.
     */
    companion object: FactoryHolder<ZipTrackingAdapter, ZipTracking?>(::ZipTrackingAdapter)
}
