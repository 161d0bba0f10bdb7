/*
 * Creates a GiftcardSuccessFragmentViewModel by reflection, so its dependencies come from the Koin
 * module instead of being passed by hand. Invoke reads the constructor's parameter classes,
 * fetches one object for each, and calls the constructor with them.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.giftcards.GiftcardSuccessFragmentViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class GiftcardSuccessFragmentViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> GiftcardSuccessFragmentViewModel {
    override operator fun invoke(parameterList: ParameterList): GiftcardSuccessFragmentViewModel {
      // Only public constructors are listed; if there are none, error throws
      // IllegalStateException.
      val ctor = GiftcardSuccessFragmentViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${GiftcardSuccessFragmentViewModel::class.java}'")

        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        return ctor.newInstance(*args.toTypedArray()) as GiftcardSuccessFragmentViewModel
    }
}
