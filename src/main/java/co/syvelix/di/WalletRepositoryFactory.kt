/*
 * Builds a new WalletRepository per call from four module lookups: a named onboarding-stage value
 * plus the wallet, MFA and accounts APIs.
 */
package co.syvelix.di

import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.AccountsV3Api
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.WalletApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class WalletRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> WalletRepository {
    override fun invoke(parameters: ParameterList): WalletRepository {
        return WalletRepository(
            module.get(name = KoinName.ONBOARDING_STAGE.name),
            module.get<WalletApi>(),
            module.get<MfaApi>(),
            module.get<AccountsV3Api>()
        )
    }
}
