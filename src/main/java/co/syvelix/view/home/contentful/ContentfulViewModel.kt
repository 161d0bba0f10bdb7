/*
 * Builds the reactive streams behind the home dashboard and the shop screen from the Contentful,
 * wallet, static and customer-property repositories. The dashboard jobs carousel and the Tap and
 * Zip tile map repository results into view data, gated by experiment flags. On the shop side, the
 * repositories' broadcasts are zipped into three outputs: a combined view state, a refresh signal
 * and one flattened list of content models. The JTBD flag decides whether the jobs carousel
 * repository belongs to the dashboard or to the shop, which changes which sources are zipped and
 * refreshed. Because every shop stream uses zip, none emits until each included source has
 * emitted.
 */
package co.syvelix.view.home.contentful

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.ViewState

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject

/**
 * The constructor is internal, and each Contentful repository is typed by the single tile or
 * carousel-section model it serves.
 */
class ContentfulViewModel internal constructor(
    private val jobsCarouselSectionRepository: ContentfulRepository<CarouselSection<JTBDCarouselTile>>,
    private val largeCarouselSectionRepository: ContentfulRepository<CarouselSection<LargeCarouselTile>>,
    private val topStoresCarouselSectionRepository: ContentfulRepository<CarouselSection<TopStoresCarouselTile>>,
    private val shopsCarouselSectionRepository: ContentfulRepository<CarouselSection<ShopItemCarouselTile>>,
    private val gridViewRepository: ContentfulRepository<GridViewTile>,
    private val listViewRepository: ContentfulRepository<ListViewTile>,
    private val nativeTileRepository: ContentfulRepository<NativeTile>,
    private val largeExternalTileRepository: ContentfulRepository<LargeExternalTile>,
    private val mediumTileRepository: ContentfulRepository<MediumTile>,
    private val mapTileRepository: ContentfulRepository<MapTile>,
    private val categoryRepository: ContentfulRepository<ContentfulCategory>,
    private val staticRepository: StaticRepository,
    private val customerPropertyRepository: CustomerPropertyRepository,
    private val walletRepository: WalletRepository,
    private val experimentsManager: ExperimentsManager
) : DisposableContextViewModel() {

  /**
   * The flag is read lazily, once per view model instance, so flipping the experiment later does
   * not move the jobs carousel between the dashboard and the shop for this instance.
   */
  private val isJtbdOnDashboard by lazy { experimentsManager.isFeatureEnabled(FeatureType.JTBD_ON_DASHBOARD) }

  val accounts: Observable<ApiResult<List<Account>>>
    get() = walletRepository.visibleAccounts

  // region Jobs To Be Done

  // Dashboard JTBD tiles

  val dashboardJtbdCarouselTileClicks = PublishSubject.create<CarouselTile>()
  /**
   * Both subjects are handed into every CONTENT view data, so the same instances collect clicks
   * and attach events across all emissions.
   */
  val dashboardJtbdItemAttachSubject = PublishSubject.create<ExploreTile>()

  /**
   * Each access of this getter builds a new mapped stream over the repository broadcast.
   */
  val dashboardJtbdViewDataObservable: Observable<DashboardJtbdSectionViewData>
    get() =
      jobsCarouselSectionRepository.broadcast.map {
        // A non-success result yields null data, which becomes an empty list here so that the
        // emptiness check below holds.
        val data = it.getData().orEmpty()
        // Content is shown only when the flag is on, the result succeeded and at least one section
        // arrived; only the first section is used, so with two sections the second is ignored.
        if (isJtbdOnDashboard && it.isSuccess() && data.isNotEmpty()) {
          DashboardJtbdSectionViewData(
              viewState = ViewState.CONTENT,
              carouselSection = data.first(),
              itemClickSubject = dashboardJtbdCarouselTileClicks,
              itemAttachSubject = dashboardJtbdItemAttachSubject)
        } else {
          // Flag off, error and empty data all collapse into the same EMPTY_STATE.
          DashboardJtbdSectionViewData(viewState = ViewState.EMPTY_STATE)
        }
      }

  // endregion

  // region Dashboard Tap And Zip tile

  fun getDashboardTapAndZipTileViewDataObservable(
      cardEnableState: Observable<Pair<Boolean, Boolean>>
  ): Observable<DashboardTapAndZipTileViewData> {
    // Errors are dropped and nothing is emitted until the visible accounts include a ZIP_PAY
    // product. Each new qualifying account list makes switchMap drop the previous card-state
    // subscription and resubscribe to cardEnableState.
    return walletRepository
        .visibleAccounts
        .withoutErrors()
        .filter { it.any { it.productType == ProductType.ZIP_PAY } }
        .switchMap { cardEnableState }
        .flatMap { (is_digital_card_enabled, is_physical_card_enabled) ->
          Observable.just(
              when {
                // Unlike the JTBD flag, this flag is checked again on every card-state emission.
                !experimentsManager.isFeatureEnabled(FeatureType.TAP_AND_ZIP_TILE_ON_DASHBOARD) ->
                    DashboardTapAndZipTileViewData(viewState = ViewState.EMPTY_STATE)

                // With neither card enabled, the tile is still shown, with hasActivatedCard false.
                !is_digital_card_enabled && !is_physical_card_enabled ->
                    DashboardTapAndZipTileViewData(
                        viewState = ViewState.CONTENT, hasActivatedCard = false)

                // Only a digital-only state marks the card as activated. Any state with the
                // physical card enabled falls to else and hides the tile; for example, (true,
                // true) and (false, true) both give EMPTY_STATE.
                is_digital_card_enabled && !is_physical_card_enabled ->
                    DashboardTapAndZipTileViewData(
                        viewState = ViewState.CONTENT, hasActivatedCard = true)
                else -> DashboardTapAndZipTileViewData(viewState = ViewState.EMPTY_STATE)
              })
        }
  }

  // endregion

  // region Shop
  private val shopRefreshableRepositories: List<BaseRepository<*>> by lazy {
    // The list is built once, on first access. Both the JTBD flag and the Tap and Zip preference
    // are read at that moment, so later changes to either do not add or remove repositories.
    mutableListOf<BaseRepository<*>>(
            staticRepository,
            customerPropertyRepository,
            nativeTileRepository,
            largeExternalTileRepository,
            mediumTileRepository,
            largeCarouselSectionRepository,
            topStoresCarouselSectionRepository,
            gridViewRepository,
            listViewRepository,
            mapTileRepository,
            shopsCarouselSectionRepository,
            categoryRepository,
        )
        .apply {
          // The jobs carousel is refreshed with the shop only when it is not shown on the
          // dashboard.
          if (!isJtbdOnDashboard) {
            add(jobsCarouselSectionRepository)
          }
          if (!UserPreferences.hasInteractedWithTapAndZipShopsTile) {
            add(walletRepository)
          }
        }
        .toList()
  }

  /**
   * Only Contentful and wallet repositories feed this zip, so the static and customer-property
   * repositories never affect the view state. Zip pairs the nth emission of each source, so one
   * slow source delays every state.
   */
  val shopViewStateObservable: Observable<ViewState>
    get() {
      return Observable.zip(
          shopRefreshableRepositories
              .mapNotNull {
                when (it) {
                  is ContentfulRepository<*> -> it
                  is WalletRepository -> it
                  else -> null
                }
              }
              .map { it.broadcast },
          { results ->
            // Error state only when every source failed
            if (results.all { it is ApiError<*> }) ViewState.ERROR_STATE else ViewState.CONTENT
          })
    }

  /**
   * This stream zips the refresh relays of the Contentful repositories only. It emits Unit once
   * each of them has signalled its nth refresh; wallet, static and customer-property refreshes do
   * not take part.
   */
  val shopRefreshEvent: Observable<Unit>
    get() {
      return Observable.zip(
          shopRefreshableRepositories.filterIsInstance<ContentfulRepository<*>>().map { it.refreshRelay }) { }
    }

  /**
   * Every repository in the list is refreshed, including those that no shop stream observes, such
   * as the static one.
   */
  fun refresh() {
    shopRefreshableRepositories.forEach { it.refresh() }
  }

  val shopContentfulResultsObservable: Observable<List<ContentModel>>
    get() {
      // The two branches differ only by the jobs carousel source, which keeps the zipped set in
      // step with shopRefreshableRepositories.
      return if (isJtbdOnDashboard) {
        Observables.zip(
            nativeTileRepository.broadcast,
            largeExternalTileRepository.broadcast,
            mediumTileRepository.broadcast,
            largeCarouselSectionRepository.broadcast,
            gridViewRepository.broadcast,
            listViewRepository.broadcast,
            mapTileRepository.broadcast,
            topStoresCarouselSectionRepository.broadcast,
            ) {
            // The lambda parameter named mediumTileRepository holds the medium-tile ApiResult, not
            // a repository.
            nativeTileResult,
            largeExternalTileResult,
            mediumTileRepository,
            largeCarouselSectionResult,
            gridViewResult,
            listViewResult,
            mapResult,
            topStoresResult ->
          aggregateShopContentfulResults(
              listOf(
                  largeCarouselSectionResult,
                  gridViewResult,
                  listViewResult,
                  mapResult,
                  topStoresResult),
              nativeTileResult,
              largeExternalTileResult = largeExternalTileResult,
              mediumTileRepository = mediumTileRepository)
        }
      } else {
        Observables.zip(
            nativeTileRepository.broadcast,
            largeExternalTileRepository.broadcast,
            mediumTileRepository.broadcast,
            largeCarouselSectionRepository.broadcast,
            gridViewRepository.broadcast,
            listViewRepository.broadcast,
            mapTileRepository.broadcast,
            jobsCarouselSectionRepository.broadcast,
            topStoresCarouselSectionRepository.broadcast,
            ) {
            nativeTileResult,
            largeExternalTileResult,
            mediumTileRepository,
            largeCarouselSectionResult,
            gridViewResult,
            listViewResult,
            mapResult,
            jobsCarouselResult,
            topStoresResult ->
          aggregateShopContentfulResults(
              listOf(
                  largeCarouselSectionResult,
                  gridViewResult,
                  listViewResult,
                  mapResult,
                  jobsCarouselResult,
                  topStoresResult),
              nativeTileResult,
              largeExternalTileResult = largeExternalTileResult,
              mediumTileRepository = mediumTileRepository)
        }
      }
    }

  /**
   * Successful section results are flattened in the order given and failures are skipped.
   * Discovery tiles are then appended in native, large-external, medium order, keeping only those
   * flagged as marketing. For example, if the large carousel succeeds with [c1, c2], the grid
   * fails, and native succeeds with [a marketing, b not], the result is [c1, c2, a].
   */
  private fun aggregateShopContentfulResults(
      apiResults: List<ApiResult<*>>,
      nativeTileResult: ApiResult<List<NativeTile>>,
      largeExternalTileResult: ApiResult<List<LargeExternalTile>>,
      mediumTileRepository: ApiResult<List<MediumTile>>
  ): List<ContentModel> {
    return apiResults
        .filterIsInstance<ApiSuccess<*>>()
        .map { it.data as List<ContentModel> }
        .flatten()
        .toMutableList()
        .apply {
          listOf(
                  nativeTileResult,
                  largeExternalTileResult,
                  mediumTileRepository,
              )
              .map { it.getData() }
              .forEach { discoveryTilesOrNull ->
                discoveryTilesOrNull?.let {
                  // Null data from a non-success discovery result adds nothing. Each tile is read
                  // as a DiscoveryTile to check isMarketing, so discovery tiles always follow the
                  // section items in the output.
                  addAll(
                      discoveryTilesOrNull.filter {
                        (it as DiscoveryTile).isMarketing
                      }
                  )
                }
              }
        }
  }

  // endregion
}
