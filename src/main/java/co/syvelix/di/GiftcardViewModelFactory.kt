/*
 * Builds a GiftcardViewModel by reflection: it takes a public constructor, resolves each of its
 * parameter types from the module definition by class, and invokes it with those values.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.giftcards.GiftcardViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

class GiftcardViewModelFactory(private val definition: ModuleDefinition) : (ParameterList) -> GiftcardViewModel {
    override fun invoke(parameters: ParameterList): GiftcardViewModel {
        // firstOrNull takes whichever public constructor reflection lists first, so a second
        // constructor could change the one used; a class with no public constructor fails here
        // with IllegalStateException.
        val constructor =
            GiftcardViewModel::class.java.constructors.firstOrNull()
                ?: error("No constructor found for class '${GiftcardViewModel::class.java}'")

        // Resolve every constructor argument from the module by its declared class
        val params = constructor.parameterTypes.map { definition.getForClass(clazz = it) }.toTypedArray()
        // newInstance wraps any exception thrown by the constructor in InvocationTargetException.
        return constructor.newInstance(*params) as GiftcardViewModel
    }
}
