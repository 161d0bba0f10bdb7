/*
 * Constructs QrViewModel by reflection for its viewModel registration, looking up each constructor
 * parameter in the Koin module by its class and passing the results by position.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.instore.v2.qr.QrViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class QrViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> QrViewModel {
    override operator fun invoke(parameterList: ParameterList): QrViewModel {
      val ctor = QrViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${QrViewModel::class.java}'")

        // Parameters are matched by their raw class, so generic types are looked up by their
        // erased class.
        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        return ctor.newInstance(*args.toTypedArray()) as QrViewModel
    }
}
