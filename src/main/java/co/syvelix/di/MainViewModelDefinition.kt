/*
 * Creates a new MainViewModel with no arguments on each call, ignoring its parameters.
 */
package co.syvelix.di

import co.syvelix.view.main.MainViewModel
import org.koin.core.parameter.ParameterList

internal object MainViewModelDefinition : (ParameterList) -> MainViewModel {
    override fun invoke(parameters: ParameterList) = MainViewModel()
}
