// Stands in for Koin 1.x (not served by any registry): view models from Koin definitions, kept by a ViewModelStoreOwner.
package org.koin.androidx.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.GlobalKoin

/**
 * The view model of [clazz] held by the owner that [from] gives (default: this Fragment/Activity).
 * If the owner has none under the key, it is resolved from Koin by type with [parameters].
 * The key is [key], else [name], else the class (one instance per class and owner).
 */
fun <T : ViewModel> LifecycleOwner.getViewModelByClass(
    clazz: KClass<T>,
    key: String? = null,
    name: String? = null,
    from: (() -> ViewModelStoreOwner)? = null,
    parameters: ParameterDefinition = emptyParameterDefinition()
): T {
    val owner = from?.invoke() ?: this as? ViewModelStoreOwner
        ?: error("${javaClass.name} is not a ViewModelStoreOwner: pass from = { ... }")
    val factory = object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            GlobalKoin.koinContext.instanceRegistry.resolve(InstanceRequest("", clazz, null, parameters))
    }
    val provider = ViewModelProvider(owner, factory)
    return (key ?: name)?.let { provider.get(it, clazz.java) } ?: provider.get(clazz.java)
}

fun <T : ViewModel> LifecycleOwner.viewModelByClass(
    clazz: KClass<T>,
    key: String? = null,
    name: String? = null,
    from: (() -> ViewModelStoreOwner)? = null,
    parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { getViewModelByClass(clazz, key, name, from, parameters) }

inline fun <reified T : ViewModel> LifecycleOwner.getViewModel(
    key: String? = null,
    name: String? = null,
    noinline from: (() -> ViewModelStoreOwner)? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): T = getViewModelByClass(T::class, key, name, from, parameters)

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    key: String? = null,
    name: String? = null,
    noinline from: (() -> ViewModelStoreOwner)? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = viewModelByClass(T::class, key, name, from, parameters)

/** As [getViewModel], kept by the fragment's activity unless [from] says otherwise. */
inline fun <reified T : ViewModel> Fragment.getSharedViewModel(
    key: String? = null,
    name: String? = null,
    noinline from: () -> ViewModelStoreOwner = { requireActivity() },
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): T = getViewModelByClass(T::class, key, name, from, parameters)

inline fun <reified T : ViewModel> Fragment.sharedViewModel(
    key: String? = null,
    name: String? = null,
    noinline from: () -> ViewModelStoreOwner = { requireActivity() },
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = viewModelByClass(T::class, key, name, from, parameters)
