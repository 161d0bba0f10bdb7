/*
 * Builds a ContentfulViewModel for Koin by looking up each of its fifteen constructor dependencies
 * in the module's instance registry at call time. Eleven are ContentfulRepository instances for
 * the explore and discover content types. They share one runtime class, so only a KoinName
 * constant's name tells them apart. The other four are the static, customer-property and wallet
 * repositories plus the experiments manager. The results are passed positionally, so the order of
 * the resolve calls must match the constructor's parameter order. Every request carries an empty
 * parameter definition, so no parameters reach the dependencies.
 */
package co.syvelix.di

import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.view.home.contentful.ContentfulViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Holds the module definition rather than resolved instances, so nothing is looked up when this
 * class is created. Every invoke goes through thisModule.koinContext.instanceRegistry afresh and
 * returns a new view model. Its function type lets an instance stand wherever a definition is
 * expected that takes a ParameterList and returns the view model.
 */
internal class ContentfulViewModelDefinition(private val thisModule: ModuleDefinition) :
    (ParameterList) -> ContentfulViewModel {
    /**
     * The unchecked-cast suppression is needed because the casts name generic types such as
     * ContentfulRepository<MapTile>. At run time only the raw ContentfulRepository class is
     * checked, so a repository holding the wrong element type would pass the cast. It would fail
     * later, where the view model uses its items.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
    override fun invoke(it: ParameterList): ContentfulViewModel {
        // For example, the tenth argument asks for ContentfulRepository::class under
        // KoinName.EXPLORE_MAP_TILE.name and is cast to ContentfulRepository<MapTile>. If two
        // KoinName constants were swapped, the code would still compile and still resolve, and the
        // view model would get mismatched repositories. A name with no registered definition makes
        // resolution fail when the view model is requested. Adding a constructor parameter
        // therefore needs both a matching registration and a new request at the same position
        // here.
        return ContentfulViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_JTBD_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<CarouselSection<JTBDCarouselTile>>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_LARGE_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<CarouselSection<LargeCarouselTile>>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_TOP_STORES_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<CarouselSection<TopStoresCarouselTile>>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_SHOPS_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<CarouselSection<ShopItemCarouselTile>>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_GRID_VIEW.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<GridViewTile>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_LIST_VIEW.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<ListViewTile>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.DISCOVER_NATIVE_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<NativeTile>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.DISCOVER_LARGE_EXTERNAL_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<LargeExternalTile>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.DISCOVER_MEDIUM_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<MediumTile>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_MAP_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<MapTile>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_SEARCH_CATEGORY.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ContentfulRepository<ContentfulCategory>,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    StaticRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as StaticRepository,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    CustomerPropertyRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as CustomerPropertyRepository,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    WalletRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as WalletRepository,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    ExperimentsManager::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as ExperimentsManager
        )
    }
}
