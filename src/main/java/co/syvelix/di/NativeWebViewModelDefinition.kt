/*
 * Produces a NativeWebViewModel for Koin: the first public constructor is found reflectively and
 * invoked with dependencies fetched by type from the module definition.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.webview.custom.NativeWebViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
 * callback to generate new [NativeWebViewModel] instance
 * @param definition module definition
 * @return new [NativeWebViewModel] instance
 */
internal class NativeWebViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> NativeWebViewModel {
  override fun invoke(it: ParameterList): NativeWebViewModel {
    val args = NativeWebViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${NativeWebViewModel::class.java}'")
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    // A constructor that throws surfaces here as InvocationTargetException; the cast narrows the
    // untyped result of the wildcard constructor.
    return args.newInstance(*params) as NativeWebViewModel
  }
}
