/*
 * Koin definition that creates a new RewardRedeemViewModel on each call, wiring in the
 * WalletRepository and RewardRepository found in the module's instance registry.
 */
package co.syvelix.di

import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.reward.redeem.RewardRedeemViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class RewardRedeemViewModelDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> RewardRedeemViewModel {
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): RewardRedeemViewModel {
        // The wallet repository is passed before the reward repository, matching the constructor's
        // parameter order. Both are requested by class, so whether the view model shares them with
        // others depends on how each is registered.
        return RewardRedeemViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    WalletRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as WalletRepository,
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
