/*
 * Koin definition that builds a CustomerPropertyRepository from the CustomerRepository and the
 * Application, both looked up by class in the module's registry each time it is invoked.
 */
package co.syvelix.di

import android.app.Application

import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.CustomerRepository

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class CustomerPropertyRepositoryDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> CustomerPropertyRepository {
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): CustomerPropertyRepository {
        // The arguments are positional, customer repository first and Application second. The
        // casts check each resolved object's class, so a wrong registration fails here with a cast
        // error.
        return CustomerPropertyRepository(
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
                    Application::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as Application
        )
    }
}
