// Stands in for Koin 1.x (not served by any registry): the container that getKoin() returns.
package org.koin.core

import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeRegistry
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.module.Module
import org.koin.log.EmptyLogger
import org.koin.log.Logger

class KoinContext(internal val logger: Logger = EmptyLogger()) {
    val scopeRegistry = ScopeRegistry(this)
    val instanceRegistry = InstanceRegistry(this)

    inline fun <reified T : Any> get(
        name: String = "",
        scope: Scope? = null,
        noinline parameters: ParameterDefinition = emptyParameterDefinition()
    ): T = instanceRegistry.resolve(InstanceRequest(name, T::class, scope, parameters))

    /** Opens a scope; throws if one with this id is open. */
    fun createScope(id: String): Scope = scopeRegistry.create(id)

    /** The open scope with this id; throws if there is none. */
    fun getScope(id: String): Scope = scopeRegistry.getScope(id) ?: error("No open Koin scope '$id'")

    fun getOrCreateScope(id: String): Scope = scopeRegistry.getOrCreate(id)

    internal fun declare(definition: BeanDefinition<*>) = instanceRegistry.declare(definition)

    /** Runs each module body and registers what it declared, then creates the eager singles. */
    internal fun load(modules: List<Module>) {
        modules.forEach { module -> ModuleDefinition(this).apply(module.body).definitions.forEach(::declare) }
        instanceRegistry.createEagerSingles()
    }
}
