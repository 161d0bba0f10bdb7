/*
 * Builds an MfaViewModel from a WalletRepository and an MfaRepository, both resolved from the Koin
 * registry of the module given to the constructor.
 */
package co.syvelix.di

import co.syvelix.data.repository.MfaRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.mfa.MfaViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class MfaViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, MfaViewModel> {
	/**
	 * Resolution runs in argument order on each call, and a cast throws if a registered instance
	 * is not of the expected type.
	 */
	override fun invoke(parameters: ParameterList) : MfaViewModel = MfaViewModel(
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository,
		mfaRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", MfaRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as MfaRepository
	)
}
