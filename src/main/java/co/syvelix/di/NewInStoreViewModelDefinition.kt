/*
 * Builds a NewInStoreViewModel from a RepositoryManager and a WalletRepository resolved from the
 * Koin registry of the module passed at construction.
 */
package co.syvelix.di

import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.instore.v2.NewInStoreViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class NewInStoreViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, NewInStoreViewModel> {
	/**
	 * The injection parameters are unused; both dependencies must be registered, or resolution
	 * fails when this is invoked.
	 */
	override fun invoke(parameters: ParameterList) : NewInStoreViewModel = NewInStoreViewModel(
		repositoryManager = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", RepositoryManager::class, null, org.koin.core.parameter.emptyParameterDefinition())) as RepositoryManager,
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository
	)
}
