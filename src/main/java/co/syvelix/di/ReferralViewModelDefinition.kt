/*
 * Produces ReferralViewModel for the module's viewModel entry, taking every constructor argument
 * from the Koin module by parameter class instead of naming dependencies explicitly.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.referfriend.v2.ReferralViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class ReferralViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> ReferralViewModel {
    override operator fun invoke(parameterList: ParameterList): ReferralViewModel {
      val ctor = ReferralViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${ReferralViewModel::class.java}'")

        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        // The spread passes the resolved list as separate arguments; its length and order equal
        // the parameter array, as newInstance requires.
        return ctor.newInstance(*args.toTypedArray()) as ReferralViewModel
    }
}
