/*
 * Reflectively builds a ShopViewModel for Koin from its first public constructor, with arguments
 * resolved by parameter type through the module definition.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.shop.ShopViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
* callback to generate new [ShopViewModel] instance
* @param definition module definition
* @return new [ShopViewModel] instance
*/
internal class ShopViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> ShopViewModel {
  override fun invoke(it: ParameterList): ShopViewModel {
    // If the view model has no public constructor, construction fails here with an
    // IllegalStateException naming the class.
    val args = ShopViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${ShopViewModel::class.java}'")
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    return args.newInstance(*params) as ShopViewModel
  }

}
