/*
 * Builds a MapViewModel from an HttpModule and an RxLocation resolved from the module's Koin
 * registry, plus the Android Application taken from the module itself.
 */
package co.syvelix.di

import co.syvelix.view.map.MapViewModel
import com.patloew.rxlocation.RxLocation
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class MapViewModelDefinition(
    private val thisModule: ModuleDefinition
): Function1<ParameterList, MapViewModel> {
	/**
	 * androidApplication() only works when Koin was started with an Android application context;
	 * the injection parameters are ignored.
	 */
	override fun invoke(parameters: ParameterList) : MapViewModel = MapViewModel(
		httpModule = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", HttpModule::class, null, org.koin.core.parameter.emptyParameterDefinition())) as HttpModule,
		app = thisModule.androidApplication(),
		rxLocation = thisModule.koinContext.instanceRegistry.resolve(org.koin.core.instance.InstanceRequest("", RxLocation::class, null, org.koin.core.parameter.emptyParameterDefinition())) as RxLocation
	)
}
