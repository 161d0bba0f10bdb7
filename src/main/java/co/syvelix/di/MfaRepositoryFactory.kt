/*
 * Creates a new MfaRepository per call from the MfaApi in the held module definition; parameters
 * are not read.
 */
package co.syvelix.di

import co.syvelix.data.repository.MfaRepository
import co.syvelix.data.service.MfaApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class MfaRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> MfaRepository {
    override fun invoke(parameters: ParameterList): MfaRepository {
        return MfaRepository(module.get<MfaApi>())
    }
}
