/*
 * Constructs a WebViewModel for Koin through reflection, resolving every parameter of its first
 * public constructor from the module definition.
 */
package co.syvelix.di

import androidx.lifecycle.ViewModel
import co.syvelix.view.webview.WebViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass

/**
 * callback to generate new [WebViewModel] instance
 * @param definition module definition
 * @return new [WebViewModel] instance
 */
internal class WebViewModelDefinition(private val definition: ModuleDefinition) :
  (ParameterList) -> WebViewModel {
  override fun invoke(it: ParameterList): WebViewModel {
    // With several public constructors, which one comes first is left to the JVM.
    val args = WebViewModel::class.java.constructors.firstOrNull()
      ?: error("No constructor found for class '${WebViewModel::class.java}'")
    val params = args.parameterTypes.map { javaClass -> definition.getForClass(type = javaClass) }
      .toTypedArray()
    // The cast only narrows the Any returned by the wildcard constructor.
    return args.newInstance(*params) as WebViewModel
  }
}
