/*
 * Builds InstoreConfirmPurchaseViewModel at runtime from its constructor signature, filling every
 * parameter from the Koin module, so a new constructor dependency needs only a matching module
 * definition.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.instore.v2.paymentflow.InstoreConfirmPurchaseViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class InstoreConfirmPurchaseViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> InstoreConfirmPurchaseViewModel {
    override operator fun invoke(parameterList: ParameterList): InstoreConfirmPurchaseViewModel {
      val ctor = InstoreConfirmPurchaseViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${InstoreConfirmPurchaseViewModel::class.java}'")

        // Lookups run in declaration order, so for parameters (A, B) the list is [instance of A,
        // instance of B], which is the order newInstance expects.
        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        return ctor.newInstance(*args.toTypedArray()) as InstoreConfirmPurchaseViewModel
    }
}
