/*
 * Assembles a HandoffDataHandlerFactory from four collaborators, AuthManager, WalletApi,
 * WalletRepository and CustomerRepository, each resolved by its class from the Koin instance
 * registry of the module passed to the constructor. Nothing is taken from the injection
 * parameters, so every dependency must already be registered before invoke runs.
 */
package co.syvelix.di

import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.WalletApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class HandoffDataHandlerFactoryDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, HandoffDataHandlerFactory> {
	/**
	 * Lookups happen on every call in argument order; if one fails or its cast does not match, the
	 * factory is not built and the later lookups are skipped.
	 */
	override fun invoke(parameters: ParameterList) : HandoffDataHandlerFactory = HandoffDataHandlerFactory(
		authManager = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", AuthManager::class, null, org.koin.core.parameter.emptyParameterDefinition())) as AuthManager,
		walletApi = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletApi::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletApi,
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository,
		customerRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", CustomerRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as CustomerRepository
	)
}
