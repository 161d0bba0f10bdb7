// Stands in for Koin 1.x (not served by any registry): one declared definition.
package org.koin.dsl.definition

import kotlin.reflect.KClass
import org.koin.core.parameter.ParameterList

/** Builds an instance; the receiver (or first argument) holds the caller's parameters. */
typealias Definition<T> = ParameterList.() -> T

/** Single: one instance for the container. Factory: a new one per request. Scope: one per open scope. */
enum class Kind { Single, Factory, Scope }

/**
 * A definition found by [name] (empty = unnamed) and by [primaryType] or any of the extra [types].
 * A Kind.Scope definition keeps its instances in the open scope whose id is [scopeId].
 */
class BeanDefinition<T>(
    val name: String = "",
    val primaryType: KClass<*>,
    val kind: Kind,
    val definition: Definition<T>
) {
    var types: List<KClass<*>> = emptyList()
    var scopeId: String? = null
    /** A Single created when the container starts instead of on first request. */
    var isEager: Boolean = false
        private set

    /** [allowOverride] is accepted for the callers: a later definition with the same name and type always replaces an earlier one. */
    constructor(
        name: String,
        clazz: KClass<*>,
        kind: Kind,
        isEager: Boolean,
        allowOverride: Boolean,
        definition: Definition<T>
    ) : this(name, clazz, kind, definition) {
        this.isEager = isEager
    }

    infix fun bind(clazz: KClass<*>): BeanDefinition<T> {
        types = types + clazz
        return this
    }

    infix fun binds(classes: Array<out KClass<*>>): BeanDefinition<T> {
        types = types + classes
        return this
    }

    fun isFor(clazz: KClass<*>): Boolean = primaryType == clazz || clazz in types

    override fun toString(): String =
        "$kind(${primaryType.java.name}${if (name.isEmpty()) "" else " named '$name'"}${scopeId?.let { " in scope '$it'" } ?: ""})"
}
