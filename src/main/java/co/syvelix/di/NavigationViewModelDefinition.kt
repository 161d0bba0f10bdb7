/*
 * Builds a NavigationViewModel from a StaticRepository, a CustomerPropertyRepository and a named
 * BehaviorSubject of deep-link URIs, all resolved from the module's Koin registry; injection
 * parameters are ignored.
 */
package co.syvelix.di

import android.net.Uri
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.view.NavigationViewModel
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class NavigationViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, NavigationViewModel> {
	/**
	 * The subject is requested under KoinName.DEEP_LINK_URI.name with the raw BehaviorSubject
	 * class. The cast to BehaviorSubject<Uri> checks only that raw type because of erasure, so the
	 * named definition must really carry Uri values, or a later read fails somewhere else instead
	 * of here.
	 */
	override fun invoke(parameters: ParameterList) : NavigationViewModel = NavigationViewModel(
		staticRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", StaticRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as StaticRepository,
		customerPropertyRepository = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", CustomerPropertyRepository::class, null, org.koin.core.parameter.emptyParameterDefinition())) as CustomerPropertyRepository,
		deepLinkUriSubject = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest(KoinName.DEEP_LINK_URI.name, io.reactivex.subjects.BehaviorSubject::class, null, org.koin.core.parameter.emptyParameterDefinition())) as BehaviorSubject<Uri>
	)
}
