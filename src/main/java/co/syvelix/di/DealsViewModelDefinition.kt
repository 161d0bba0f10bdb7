/*
 * Koin factory callback that reflectively constructs a DealsViewModel, with each constructor
 * argument looked up in the module definition by its Java class.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.shop.deals.page.DealsViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
* callback to generate new [DealsViewModel] instance
* @param definition module definition
* @return new [DealsViewModel] instance
*/
internal class DealsViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> DealsViewModel {
  override fun invoke(it: ParameterList): DealsViewModel {
    val args = DealsViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${DealsViewModel::class.java}'")
    // Arguments keep the constructor's declared order, so the spread array given to newInstance
    // lines up position by position.
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    return args.newInstance(*params) as DealsViewModel
  }

}
