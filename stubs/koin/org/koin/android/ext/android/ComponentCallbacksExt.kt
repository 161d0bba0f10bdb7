// Stands in for Koin 1.x (not served by any registry): starting and using the container from Android components.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.Module
import org.koin.log.EmptyLogger
import org.koin.log.Logger
import org.koin.standalone.GlobalKoin

/**
 * Makes a new container (replacing any earlier one) holding [androidContext] as a single,
 * resolvable as Context and, if it is one, as Application; then loads [modules].
 */
fun ComponentCallbacks.startKoin(
    androidContext: Context,
    modules: List<Module>,
    logger: Logger = EmptyLogger()
): KoinContext {
    val koin = KoinContext(logger)
    val contextDefinition = BeanDefinition(primaryType = Context::class, kind = Kind.Single) { androidContext }
    if (androidContext is Application) contextDefinition.bind(Application::class)
    koin.declare(contextDefinition)
    GlobalKoin.set(koin)
    koin.load(modules)
    return koin
}

fun ComponentCallbacks.getKoin(): KoinContext = GlobalKoin.koinContext

inline fun <reified T : Any> ComponentCallbacks.get(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): T = getKoin().instanceRegistry.resolve(InstanceRequest(name, T::class, scope, parameters))

/** Resolves on first read of the value. */
inline fun <reified T : Any> ComponentCallbacks.inject(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = lazy { get<T>(name, scope, parameters) }
