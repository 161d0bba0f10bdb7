/*
 * Creates WelcomeViewModel instances for Koin by reflection, passing the first public constructor
 * one dependency per parameter, each fetched from the module definition by type.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.welcome.WelcomeViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
* callback to generate new [WelcomeViewModel] instance
* @param definition module definition
* @return new [WelcomeViewModel] instance
*/
internal class WelcomeViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> WelcomeViewModel {
  override fun invoke(it: ParameterList): WelcomeViewModel {
    val args = WelcomeViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${WelcomeViewModel::class.java}'")
    // Every lookup finishes before newInstance, so a failed lookup stops creation before any
    // constructor code runs.
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    return args.newInstance(*params) as WelcomeViewModel
  }

}
