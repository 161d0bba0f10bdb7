// Stands in for Koin 1.x (not served by any registry): finds definitions and holds their instances.
package org.koin.core.instance

import kotlin.reflect.KClass
import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

/** What to resolve: by [name] when not empty, else by [clazz]; [scope] overrides the definition's scope. */
class InstanceRequest(
    val name: String,
    val clazz: KClass<*>,
    val scope: Scope?,
    val parameters: ParameterDefinition?
) {
    override fun toString() = "${clazz.java.name}${if (name.isEmpty()) "" else " named '$name'"}"
}

/** Thrown when a request matches no definition, several, or a closed/missing scope. */
class KoinResolutionException(message: String) : IllegalStateException(message)

class InstanceRegistry internal constructor(private val koin: KoinContext) {
    private val definitions = ArrayList<BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any>()

    internal fun declare(definition: BeanDefinition<*>) = synchronized(koin) {
        definitions.removeAll { it.name == definition.name && it.primaryType == definition.primaryType }
        definitions += definition
    }

    internal fun createEagerSingles() = synchronized(koin) {
        definitions.filter { it.isEager && it.kind == Kind.Single }.forEach { instanceOf(it, null, ParameterList()) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T = synchronized(koin) {
        val definition = find(request)
        val instance = instanceOf(definition, request.scope, request.parameters?.invoke() ?: ParameterList())
        if (!request.clazz.javaObjectType.isInstance(instance)) {
            throw KoinResolutionException("$definition gives ${instance.javaClass.name}, which is not a ${request.clazz.java.name}")
        }
        instance as T
    }

    private fun instanceOf(definition: BeanDefinition<*>, scope: Scope?, parameters: ParameterList): Any {
        val create = { definition.definition(parameters) ?: throw KoinResolutionException("$definition returned null") }
        return when (definition.kind) {
            Kind.Factory -> create()
            Kind.Single -> singles.getOrPut(definition, create)
            Kind.Scope -> {
                val target = scope ?: definition.scopeId?.let { koin.scopeRegistry.getScope(it) }
                    ?: throw KoinResolutionException("No open scope '${definition.scopeId}' for $definition")
                if (target.isClosed) throw KoinResolutionException("$target is closed, cannot resolve $definition")
                target.instances.getOrPut(definition, create)
            }
        }
    }

    private fun find(request: InstanceRequest): BeanDefinition<*> {
        val clazz = request.clazz
        val assignable = { d: BeanDefinition<*> -> clazz.javaObjectType.isAssignableFrom(d.primaryType.javaObjectType) }
        val candidates = if (request.name.isNotEmpty()) {
            // By name; the type only picks among definitions sharing that name.
            val named = definitions.filter { it.name == request.name }
            if (named.size <= 1) named else named.filter { it.isFor(clazz) }.ifEmpty { named.filter(assignable) }
        } else {
            // By type: unnamed definitions first, then a named one if it is the only match,
            // then a single unnamed definition of a subtype.
            val typed = definitions.filter { it.isFor(clazz) }
            typed.filter { it.name.isEmpty() }.ifEmpty { typed }
                .ifEmpty { definitions.filter { it.name.isEmpty() && assignable(it) } }
        }
        return candidates.singleOrNull() ?: throw KoinResolutionException(
            if (candidates.isEmpty()) "No Koin definition found for $request"
            else "Several Koin definitions match $request: $candidates"
        )
    }
}
