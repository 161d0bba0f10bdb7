/*
 * Picks the terms-and-conditions section out of the Tap and Zip content model, for use as an
 * RxJava mapping function.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.pojo.tapandzip.TapAndZipContentModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipTermsAndConditionsContentModel

import io.reactivex.functions.Function

internal object TermsAndConditionsSelector : Function<TapAndZipContentModel, TapAndZipTermsAndConditionsContentModel> {
    override fun apply(it: TapAndZipContentModel) = it.termsAndConditions
}
