/*
 * Builds a RewardOverviewViewModel by resolving a RewardRepository and a WalletRepository from the
 * Koin registry of the module given to the constructor.
 */
package co.syvelix.di

import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.reward.overview.RewardOverviewViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class RewardOverviewViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, RewardOverviewViewModel> {
	/**
	 * RewardRepository is requested first, so a failure there skips the WalletRepository lookup;
	 * the parameters passed in are never read.
	 */
	override fun invoke(parameters: ParameterList) : RewardOverviewViewModel = RewardOverviewViewModel(
		rewardRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", RewardRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as RewardRepository,
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository
	)
}
