/*
 * Builds a ShopVirtualCardViewModel from five dependencies, WalletRepository, CustomerRepository,
 * StaticRepository, VirtualCardRepository and ExperimentsManager, each pulled from the Koin
 * instance registry of the module passed to the constructor. No injection parameters are used, so
 * the view model depends entirely on what is registered.
 */
package co.syvelix.di

import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.view.shop.vcn.ShopVirtualCardViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class ShopVirtualCardViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, ShopVirtualCardViewModel> {
	/**
	 * Each call performs all five lookups in argument order; a cast throws if a registered
	 * instance has a different type, and a failure stops the remaining lookups. To add a
	 * dependency, add both the constructor argument and a matching resolve here.
	 */
	override fun invoke(parameters: ParameterList) : ShopVirtualCardViewModel = ShopVirtualCardViewModel(
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository,
		customerRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", CustomerRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as CustomerRepository,
		staticRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", StaticRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as StaticRepository,
		virtualCardRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", VirtualCardRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as VirtualCardRepository,
		experimentsManager = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", ExperimentsManager::class, null, org.koin.core.parameter.emptyParameterDefinition())) as ExperimentsManager
	)
}
