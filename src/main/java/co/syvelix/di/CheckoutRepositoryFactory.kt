/*
 * Builds a new CheckoutRepository on each call from three APIs resolved out of the held module
 * definition, and ignores the parameter list.
 */
package co.syvelix.di

import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderApi
import co.syvelix.data.model.service.checkout.qr.QrOrderApi
import co.syvelix.data.model.service.instore.CheckoutTokenApi
import co.syvelix.data.repository.CheckoutRepository
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class CheckoutRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> CheckoutRepository {
    override fun invoke(parameters: ParameterList): CheckoutRepository {
        // Arguments are positional, so their order must match the repository constructor: checkout
        // token API, then in-store order API, then QR order API.
        return CheckoutRepository(
            module.get<CheckoutTokenApi>(),
            module.get<InstoreCheckoutOrderApi>(),
            module.get<QrOrderApi>()
        )
    }
}
