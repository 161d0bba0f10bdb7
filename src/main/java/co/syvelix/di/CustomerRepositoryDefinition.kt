/*
 * Koin definition that builds a CustomerRepository from three registry lookups made on each call:
 * a Boolean BehaviorSubject registered under the PASSCODE_LOGIN name, the CustomerApi and the
 * Application.
 */
package co.syvelix.di

import android.app.Application

import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.service.CustomerApi

import io.reactivex.subjects.BehaviorSubject

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class CustomerRepositoryDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> CustomerRepository {
    /**
     * The BehaviorSubject<Boolean> cast is unchecked, because only the raw BehaviorSubject class
     * is verified at run time. The PASSCODE_LOGIN name is therefore what picks the right subject.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): CustomerRepository {
        // The order is subject, then API, then Application, matching CustomerRepository's
        // positional parameters.
        return CustomerRepository(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.PASSCODE_LOGIN.name,
                    BehaviorSubject::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as BehaviorSubject<Boolean>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    CustomerApi::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as CustomerApi,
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
