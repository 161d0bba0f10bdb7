/*
 * Picks the before-activation section out of the Tap and Zip content model, for use as an RxJava
 * mapping function.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.pojo.tapandzip.TapAndZipBeforeActivationContentModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipContentModel

import io.reactivex.functions.Function

internal object BeforeActivationSelector : Function<TapAndZipContentModel, TapAndZipBeforeActivationContentModel> {
    override fun apply(it: TapAndZipContentModel) = it.beforeActivation
}
