/*
 * Maps each trigger to the view model's VCN error messages, taking only the first emission, so
 * each trigger yields at most one model.
 */
package co.syvelix.view.shop.browser

import co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class VcnErrorMessagesSource(private val model: ShopsWebViewModel) : Function<Unit, ObservableSource<out VCNMessagingErrorsModel>> {
    override fun apply(t: Unit) =
        model.shopsErrorMessages.take(1L)
}
