// Stands in for Koin 1.x (not served by any registry): the receiver of a module body.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.setScope
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Definition
import org.koin.dsl.definition.Kind

/** Collects [definitions]; they are registered with [koinContext] after the body has run. */
class ModuleDefinition(val koinContext: KoinContext) {
    val definitions: MutableList<BeanDefinition<*>> = ArrayList()

    inline fun <reified T : Any> single(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
        add(BeanDefinition(name, T::class, Kind.Single, definition))

    inline fun <reified T : Any> factory(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
        add(BeanDefinition(name, T::class, Kind.Factory, definition))

    inline fun <reified T : Any> scope(scopeId: String, name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
        add(BeanDefinition(name, T::class, Kind.Scope, definition)).also { it.setScope(scopeId) }

    /** Resolves from the container (used inside definitions, when they run). */
    inline fun <reified T : Any> get(
        name: String = "",
        noinline parameters: ParameterDefinition = emptyParameterDefinition()
    ): T = koinContext.get(name, null, parameters)

    @PublishedApi
    internal fun <T> add(definition: BeanDefinition<T>): BeanDefinition<T> {
        definitions += definition
        return definition
    }
}
