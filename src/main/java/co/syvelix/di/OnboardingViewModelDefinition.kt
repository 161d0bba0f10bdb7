/*
 * Supplies Koin with OnboardingViewModel instances by reflection, resolving each parameter of the
 * class's first public constructor from the module definition.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.onboarding.OnboardingViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
* callback to generate new [OnboardingViewModel] instance
* @param definition module definition
* @return new [OnboardingViewModel] instance
*/
internal class OnboardingViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> OnboardingViewModel {
  override fun invoke(it: ParameterList): OnboardingViewModel {
    val args = OnboardingViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${OnboardingViewModel::class.java}'")
    // Every parameter type needs a matching module definition; lookup and construction repeat on
    // each invoke, giving a new instance per call.
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    return args.newInstance(*params) as OnboardingViewModel
  }

}
