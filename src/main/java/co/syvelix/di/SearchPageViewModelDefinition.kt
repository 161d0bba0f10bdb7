/*
 * Creates SearchPageViewModel reflectively for its viewModel registration, resolving each
 * public-constructor parameter from the Koin module and invoking the constructor with the results
 * in parameter order.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.shop.search.SearchPageViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class SearchPageViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> SearchPageViewModel {
    override operator fun invoke(parameterList: ParameterList): SearchPageViewModel {
      // With no public constructor, the error call throws IllegalStateException, which surfaces
      // when the view model is first requested.
      val ctor = SearchPageViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${SearchPageViewModel::class.java}'")

        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        return ctor.newInstance(*args.toTypedArray()) as SearchPageViewModel
    }
}
