/*
 * Builds an AccountSelectorViewModel on demand by pulling a WalletRepository and a UserPreferences
 * from the Koin instance registry of the module given at construction; the injection parameters
 * are never read.
 */
package co.syvelix.di

import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.common.widgets.accountselector.AccountSelectorViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class AccountSelectorViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, AccountSelectorViewModel> {
	/**
	 * The UserPreferences lookup is qualified by KoinName.USER_PREFERENCES.name, so it binds to
	 * the definition registered under that name; each cast throws if the registry returns another
	 * type.
	 */
	override fun invoke(parameters: ParameterList) : AccountSelectorViewModel = AccountSelectorViewModel(
		walletRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", WalletRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as WalletRepository,
		userPreferences = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest(KoinName.USER_PREFERENCES.name, UserPreferences::class, null, org.koin.core.parameter.emptyParameterDefinition())) as UserPreferences
	)
}
