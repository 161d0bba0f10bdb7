/*
 * Creates a new ClientAuthRepository per call, wired to the ClientAuthApi looked up in the held
 * module definition; the passed parameters are never read.
 */
package co.syvelix.di

import co.syvelix.data.repository.ClientAuthRepository
import co.syvelix.data.service.ClientAuthApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class ClientAuthRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> ClientAuthRepository {
    override fun invoke(parameters: ParameterList): ClientAuthRepository {
        return ClientAuthRepository(module.get<ClientAuthApi>())
    }
}
