/*
 * Creates a new DealsRepository per call from the MerchantsApi found in the held module
 * definition; parameters are unused.
 */
package co.syvelix.di

import co.syvelix.data.repository.DealsRepository
import co.syvelix.data.service.MerchantsApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class DealsRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> DealsRepository {
    override fun invoke(parameters: ParameterList): DealsRepository {
        return DealsRepository(module.get<MerchantsApi>())
    }
}
