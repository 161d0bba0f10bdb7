/*
 * Builds WalletViewModel for the module's viewModel entry by asking Koin for one instance per
 * constructor parameter class, then calling that constructor reflectively.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.home.wallet.WalletViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/** Builds the view model through its first public constructor, resolving each parameter from the module. */
class WalletViewModelDefinition (
    private val definition: ModuleDefinition
) : (ParameterList) -> WalletViewModel {
    override operator fun invoke(parameterList: ParameterList): WalletViewModel {
      val ctor = WalletViewModel::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${WalletViewModel::class.java}'")

        // All lookups finish before the constructor runs, so if any lookup fails, no view model is
        // created.
        val args = ctor.parameterTypes
            .map { parameterClass -> definition.getForClass<Any>(clazz = parameterClass) }

        return ctor.newInstance(*args.toTypedArray()) as WalletViewModel
    }
}
