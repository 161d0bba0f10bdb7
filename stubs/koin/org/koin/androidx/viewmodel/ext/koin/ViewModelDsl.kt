// Stands in for Koin 1.x (not served by any registry): declaring a view model in a module.
package org.koin.androidx.viewmodel.ext.koin

import androidx.lifecycle.ViewModel
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Definition

/** A factory (the view model's owner keeps the instance), also found as ViewModel. */
inline fun <reified T : ViewModel> ModuleDefinition.viewModel(
    name: String = "",
    noinline definition: Definition<T>
): BeanDefinition<T> = factory(name, definition) bind ViewModel::class
