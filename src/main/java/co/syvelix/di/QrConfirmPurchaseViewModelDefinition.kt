/*
 * Supplies QrConfirmPurchaseViewModel to the module's viewModel entry: invoke finds the public
 * constructor, resolves one Koin instance per parameter class, then constructs the object
 * reflectively.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.instore.v2.paymentflow.QrConfirmPurchaseViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class QrConfirmPurchaseViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> QrConfirmPurchaseViewModel {
    override operator fun invoke(parameterList: ParameterList): QrConfirmPurchaseViewModel {
      val ctor = QrConfirmPurchaseViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${QrConfirmPurchaseViewModel::class.java}'")

        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        // If the constructor itself throws, newInstance wraps that exception in
        // InvocationTargetException rather than rethrowing it directly.
        return ctor.newInstance(*args.toTypedArray()) as QrConfirmPurchaseViewModel
    }
}
