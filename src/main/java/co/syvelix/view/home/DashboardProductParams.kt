/*
 * Wraps one product type as a deferred Koin parameter supplier. Each call to invoke builds a new
 * ParameterList holding just that type.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ProductType
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.parametersOf

private class DashboardProductParams(
    private val productType: ProductType
) : Function0<ParameterList> {
    override fun invoke() = parametersOf(productType)
}
