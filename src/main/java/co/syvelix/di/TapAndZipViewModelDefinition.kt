/*
 * Builds a TapAndZipViewModel from a VirtualCardRepository, a WalletRepository, a StaticRepository
 * and an ExperimentsManager resolved from the module's Koin registry; injection parameters are
 * ignored.
 */
package co.syvelix.di

import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.view.tapandzip.TapAndZipViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class TapAndZipViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, TapAndZipViewModel> {
	/**
	 * The VirtualCardRepository goes to the parameter named cardRepository, not
	 * virtualCardRepository as in the shop virtual card definition, so keep the named arguments in
	 * step with the constructor. Lookups run in argument order, and a failed lookup or cast skips
	 * the rest.
	 */
	override fun invoke(parameters: ParameterList) : TapAndZipViewModel = TapAndZipViewModel(
		cardRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", VirtualCardRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as VirtualCardRepository,
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository,
		staticRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", StaticRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as StaticRepository,
		experimentsManager = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", ExperimentsManager::class, null, org.koin.core.parameter.emptyParameterDefinition())) as ExperimentsManager
	)
}
