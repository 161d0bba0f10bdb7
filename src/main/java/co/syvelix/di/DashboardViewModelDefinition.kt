/*
 * Creates a DashboardViewModel for Koin by reflection, taking its first public constructor and
 * supplying every parameter from the module definition by type.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.home.DashboardViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
* callback to generate new [DashboardViewModel] instance
* @param definition module definition
* @return new [DashboardViewModel] instance
*/
internal class DashboardViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> DashboardViewModel {
  override fun invoke(it: ParameterList): DashboardViewModel {
    // Java lists only public constructors here, in no fixed order; an empty list throws
    // IllegalStateException via error.
    val args = DashboardViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${DashboardViewModel::class.java}'")
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    return args.newInstance(*params) as DashboardViewModel
  }

}
