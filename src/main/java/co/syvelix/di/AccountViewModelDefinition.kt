/*
 * Builds an AccountViewModel from the first injection parameter, read as a ProductType; callers
 * must pass one, since nothing is resolved from the registry.
 */
package co.syvelix.di

import co.syvelix.data.model.service.ProductType
import co.syvelix.view.home.AccountViewModel
import org.koin.core.parameter.ParameterList

internal object AccountViewModelDefinition: Function1<ParameterList, AccountViewModel> {
	override fun invoke(parameters: ParameterList) : AccountViewModel = AccountViewModel(
		product = parameters.component1<ProductType>()
	)
}
