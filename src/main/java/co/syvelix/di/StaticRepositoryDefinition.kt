/*
 * Koin definition that builds a StaticRepository on each call from the StaticApi and the
 * Application, both resolved by class from the module's instance registry.
 */
package co.syvelix.di

import android.app.Application

import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.service.StaticApi

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class StaticRepositoryDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> StaticRepository {
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): StaticRepository {
        // The API comes first and the Application second, matching the constructor's positional
        // parameters. A lookup that yields the wrong type fails at the cast, before the repository
        // is built.
        return StaticRepository(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    StaticApi::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as StaticApi,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    Application::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as Application
        )
    }
}
