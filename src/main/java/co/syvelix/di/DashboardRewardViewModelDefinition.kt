/*
 * Builds a DashboardRewardViewModel by resolving a RewardRepository and a StaticRepository from
 * the Koin registry of the module given at construction, and ignores the injection parameters.
 */
package co.syvelix.di

import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.view.reward.dashboard.DashboardRewardViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class DashboardRewardViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, DashboardRewardViewModel> {
	/**
	 * Arguments resolve left to right, so a failed RewardRepository lookup stops before
	 * StaticRepository is requested; each cast throws if the registry returns an instance of
	 * another type.
	 */
	override fun invoke(
        parameters: ParameterList) : DashboardRewardViewModel = DashboardRewardViewModel(
		rewardRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", RewardRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as RewardRepository,
		staticRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", StaticRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as StaticRepository
	)
}
