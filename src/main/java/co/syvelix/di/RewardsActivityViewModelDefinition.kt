/*
 * Koin definition that creates a RewardsActivityViewModel whose one dependency, the
 * RewardRepository, is fetched from the module's registry on every invocation.
 */
package co.syvelix.di

import co.syvelix.data.repository.RewardRepository
import co.syvelix.view.reward.activities.RewardsActivityViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class RewardsActivityViewModelDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> RewardsActivityViewModel {
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): RewardsActivityViewModel {
        // The cast fails at once if the registry returns anything that is not a RewardRepository.
        return RewardsActivityViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    RewardRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as RewardRepository
        )
    }
}
