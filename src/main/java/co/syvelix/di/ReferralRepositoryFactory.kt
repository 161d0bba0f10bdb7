/*
 * Creates a new ReferralRepository per call, wired to the ReferralApi resolved from the held
 * module definition; parameters are ignored.
 */
package co.syvelix.di

import co.syvelix.data.repository.ReferralRepository
import co.syvelix.data.service.ReferralApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class ReferralRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> ReferralRepository {
    override fun invoke(parameters: ParameterList): ReferralRepository {
        return ReferralRepository(module.get<ReferralApi>())
    }
}
