/*
 * Wraps MainActivity.createZipWebViews as a function object of product types, which can be passed
 * where such a function is expected.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ProductType
import io.reactivex.Observable

/**
 * Function reference to [MainActivity.createZipWebViews].
 */
private class CreateZipWebViewsReference(private val activity: MainActivity)
    : (Collection<ProductType>) -> Observable<Collection<ProductType>> {
    /**
     * Each call forwards to the activity; the Observable it returns is deferred, so nothing runs
     * until subscription.
     */
    override fun invoke(productTypes: Collection<ProductType>) = activity.createZipWebViews(productTypes)
}
