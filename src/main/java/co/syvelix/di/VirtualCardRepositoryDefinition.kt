/*
 * Koin definition that assembles a VirtualCardRepository from three registry lookups made on each
 * call: the VirtualCardApi, the CustomerRepository and the WalletRepository.
 */
package co.syvelix.di

import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.VirtualCardApi

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Only the module definition is stored, so the registry is read when invoke runs, not when this
 * object is constructed.
 */
internal class VirtualCardRepositoryDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> VirtualCardRepository {
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): VirtualCardRepository {
        // The arguments must stay in API, customer, wallet order to match the constructor's
        // positional parameters. The two repositories come from the same registry as other
        // definitions, so whether they are shared instances depends on how they are registered. A
        // missing or mistyped registration fails at resolve or at the cast, before the repository
        // exists.
        return VirtualCardRepository(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    VirtualCardApi::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as VirtualCardApi,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    CustomerRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as CustomerRepository,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    WalletRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as WalletRepository
        )
    }
}
