/*
 * Creates a new RewardRepository per call from the RewardApi in the held module definition; the
 * parameter list is unused.
 */
package co.syvelix.di

import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.service.RewardApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class RewardRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> RewardRepository {
    override fun invoke(parameters: ParameterList): RewardRepository {
        return RewardRepository(module.get<RewardApi>())
    }
}
