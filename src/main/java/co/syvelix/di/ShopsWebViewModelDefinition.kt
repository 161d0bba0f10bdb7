/*
 * Gives Koin a factory for ShopsWebViewModel that picks the first public constructor by reflection
 * and fills its parameters from the module definition by class.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.shop.browser.ShopsWebViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
* callback to generate new [ShopsWebViewModel] instance
* @param definition module definition
* @return new [ShopsWebViewModel] instance
*/
internal class ShopsWebViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> ShopsWebViewModel {
  override fun invoke(it: ParameterList): ShopsWebViewModel {
    val args = ShopsWebViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${ShopsWebViewModel::class.java}'")
    // Parameters are resolved by their erased Java class, so generic arguments play no part in
    // which definition is chosen.
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    return args.newInstance(*params) as ShopsWebViewModel
  }

}
