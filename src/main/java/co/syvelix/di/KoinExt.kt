package co.syvelix.di

import android.content.ComponentCallbacks
import co.syvelix.util.logNonFatalException
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.setScope
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.standalone.KoinComponent

/**
 * Declare Koin a single definition with a name instead of a String
 */
inline fun <reified T : Any> ModuleDefinition.single(koinName: KoinName, noinline definition: (ParameterList) -> T): BeanDefinition<T> {
    val beanDefinition = BeanDefinition(
        name = koinName.name,
        clazz = T::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definition
    )
    definitions.add(beanDefinition)
    return beanDefinition
}

/**
 * Scope definition with scopeId
 */
inline fun <reified T : Any> ModuleDefinition.scope(scopeId: String, koinName: KoinName, override: Boolean = false, noinline definition: (ParameterList) -> T): BeanDefinition<T> {
    val beanDefinition = BeanDefinition(
        name = koinName.name,
        clazz = T::class,
        kind = Kind.Scope,
        isEager = false,
        allowOverride = override,
        definition = definition
    )
    definitions.add(beanDefinition)
    // The scope id is set on the same instance that was already added to definitions.
    beanDefinition.setScope(scopeId)
    return beanDefinition
}

/**
 * Resolve a declared definition
 */
inline fun <reified T : Any> KoinContext.get(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): T {
    return this.instanceRegistry.resolve(InstanceRequest(koinName.name, T::class, null, parameterDefinition))
}

/**
 * Get instance for the given name in current module
 */
inline fun <reified T : Any> ModuleDefinition.get(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): T {
    return this@get.koinContext.instanceRegistry.resolve(InstanceRequest(koinName.name, T::class, null, parameterDefinition))
}

/**
 * Inject given a named dependency and default zero parameters in any KoinComponent
 */
inline fun <reified T : Any> KoinComponent.inject(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): Lazy<T> {
    // Resolution waits until the first read of value, so a missing definition throws there, not at
    // the inject call. Kotlin's default lazy is synchronized, so it resolves at most once.
    return lazy { this@inject.getKoin().instanceRegistry.resolve<T>(InstanceRequest(koinName.name, T::class, null, parameterDefinition)) }
}

/**
 * Get a given named dependency in any KoinComponent
 */
inline fun <reified T : Any> KoinComponent.get(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): T {
    return this@get.getKoin().instanceRegistry.resolve(InstanceRequest(koinName.name, T::class, null, parameterDefinition))
}

/**
 * Inject given a named dependency and default zero parameters in any ComponentCallbacks
 */
inline fun <reified T : Any> ComponentCallbacks.inject(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): Lazy<T> {
    return lazy { this@inject.getKoin().instanceRegistry.resolve<T>(InstanceRequest(koinName.name, T::class, null, parameterDefinition)) }
}

/**
 * Get a given named dependency in any ComponentCallbacks
 */
inline fun <reified T : Any> ComponentCallbacks.get(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): T {
    return this@get.getKoin().instanceRegistry.resolve(InstanceRequest(koinName.name, T::class, null, parameterDefinition))
}

/**
 * Get a dependency by name. If it can't be resolved, the error is logged and the default value is returned.
 */
inline fun <reified T : Any> ComponentCallbacks.safeGet(koinName: KoinName, defaultValue: T, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): T {
    // The default is used only when resolution failed and the overload below returned null.
    return safeGet<T>(koinName, parameterDefinition) ?: defaultValue
}

inline fun <reified T : Any> ComponentCallbacks.safeGet(koinName: KoinName, noinline parameterDefinition: () -> ParameterList = emptyParameterDefinition()): T? {
    // Only Exception is caught, so Errors still propagate. Any failure is logged as non-fatal and
    // turned into null.
    try {
        return this@safeGet.getKoin().instanceRegistry.resolve<T>(InstanceRequest(koinName.name, T::class, null, parameterDefinition))
    } catch (e: Exception) {
        logNonFatalException(e)
        return null
    }
}

/**
 * Adds the given classes to the types this definition is bound to
 */
fun <T : Any> BeanDefinition<out T>.bind(vararg clazzs: KClass<*>): BeanDefinition<*> {
    // This appends to the existing bound types rather than replacing them.
    types = types + clazzs
    return this as BeanDefinition<*>
}

//bind all super classes + super interfaces
inline fun <reified T : Any> BeanDefinition<out T>.bindTransitive(): BeanDefinition<*> {
    // T is the static type argument of this definition, not the runtime class of what the
    // definition creates, so subtypes of T are not bound.
    types = types + collectSupertypes(T::class)
    return this as BeanDefinition<*>
}

// Collects the class with all of its interfaces and superclasses (except Any), recursively
fun collectSupertypes(kClass: KClass<*>, acc: MutableList<KClass<*>> = mutableListOf()): List<KClass<*>> {
    acc.add(kClass)
    (kClass.java.interfaces + kClass.java.superclass).filter { it != null && it != Any::class.java }.forEach {
        collectSupertypes(it.kotlin, acc)
    }
    return acc
}

// Closes the scope if it is open and creates it again
fun KoinContext.recreateScope(scopeId: String) {
    // Closing comes first so the new scope does not start with instances from an old scope of the
    // same id. Closing is a no-op when no scope with this id exists.
    closeScope(scopeId)
    createScope(scopeId)
}

fun KoinContext.closeScope(scopeId: String) {
    scopeRegistry.getScope(scopeId)?.close()
}
