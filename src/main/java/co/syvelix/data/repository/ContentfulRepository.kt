/*
 * Loads Contentful entries of one content type and turns them into typed models, sorted by order
 * and wrapped in ApiResult. apiMethod waits for the first pair of personalised-content config and
 * static preferences. If the config is an ApiError, it stops there. Otherwise it builds a CDA
 * query, adds proxy parameters for personalised types and runs the response through tileMapper.
 * The two personalised carousel section types may carry proxy parameters and skip withRetries;
 * every other type is wrapped with it.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.model.service.contentful.explore.HeroTile
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.data.model.service.contentful.explore.SmallCarouselTile
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.data.model.service.data
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.util.ZipLogger
import co.syvelix.util.itemEntries
import co.syvelix.util.versionEnabled
import co.syvelix.util.withRetries

import com.contentful.java.cda.CDAArray
import com.contentful.java.cda.CDAClient
import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.ObserveQuery

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import org.koin.standalone.inject

const val REFER_INVITE_NAV = "invite_nav"

const val REFER_INVITE_HEADING = "invite_heading"


const val REFER_INVITE_DESCRIPTION = "invite_description"


const val REFER_INVITE_SMS = "invite_sms"


const val REFER_INVITE_BUTTON = "invite_button"

const val TOP_STORES_SEGMENTS = "top_stores"


const val JTBD_SEGMENTS = "jtbd"


const val PARAMETER_CONTENT_TYPE = "content_type"


const val PARAMETER_SEGMENTS = "segments"


const val PARAMETER_IDS = "ids"


const val PARAMETER_PROXY_ENABLED = "proxy_enabled"


const val PARAMETER_CANCEL_REQUEST = "cancel_request"

class ContentfulRepository<T : ContentModel>(
    private val queryType: ContentModelType
) : BaseRepository<List<T>>(), ZipLogger {

    /**
     * Injected lazily through Koin, so each is resolved on first use inside apiMethod, not when
     * the repository is constructed.
     */
    private val customerPropertyRepository: CustomerPropertyRepository by inject()
    private val staticRepository: StaticRepository by inject()
    private val cdaClient: CDAClient by inject()

    /**
     * Maps the entries to their models. Only entries whose content type id matches [queryType]
     * and whose version is enabled are kept; the result is sorted by [ContentModel.order].
     */
    private val tileMapper: ObservableTransformer<CDAArray, ApiResult<List<T>>> =
        ObservableTransformer { items ->
            items.map { array ->
                array.itemEntries().filter {
                    // Every entry that survives this filter has the same type id as queryType, so
                    // the when below takes the same branch for the whole list. For example,
                    // queryType GRID_VIEW yields only GridViewTile models, and no matching entries
                    // gives ApiSuccess with an empty list.
                    it.contentType().id() == queryType.value && it.versionEnabled
                }.map<CDAEntry, ContentModel?> { resource: CDAEntry ->
                    when (ContentModelType.byName(resource.contentType().id())) {
                        // Section types wrap their entry with the tile type of the items they
                        // hold. A type outside these branches reaches else and throws. Because the
                        // throw happens upstream of the flatMap's error mapper, it arrives as an
                        // ApiError item and does not end the stream with an error.
                        ContentModelType.LARGE_CAROUSEL_SECTION -> CarouselSection<LargeCarouselTile>(
                            resource,
                            ContentModelType.LARGE_CAROUSEL
                        )
                        ContentModelType.SMALL_CAROUSEL_SECTION -> CarouselSection<SmallCarouselTile>(
                            resource,
                            ContentModelType.SMALL_CAROUSEL
                        )
                        ContentModelType.JTBD_CAROUSEL_SECTION -> CarouselSection<JTBDCarouselTile>(
                            resource,
                            ContentModelType.JTBD_CAROUSEL
                        )
                        ContentModelType.TOP_STORES_CAROUSEL_SECTION -> CarouselSection<TopStoresCarouselTile>(
                            resource,
                            ContentModelType.TOP_STORES_CAROUSEL
                        )
                        ContentModelType.SHOPS_CAROUSEL_SECTION -> CarouselSection<ShopItemCarouselTile>(
                            resource,
                            ContentModelType.SHOPS_CAROUSEL
                        )

                        ContentModelType.GRID_VIEW -> GridViewTile(resource)
                        ContentModelType.LIST_VIEW -> ListViewTile(resource)
                        ContentModelType.NATIVE_TILE -> NativeTile(resource)
                        ContentModelType.LARGE_EXTERNAL_TILE -> LargeExternalTile(resource)
                        ContentModelType.MEDIUM_TILE -> MediumTile(resource)
                        ContentModelType.CATEGORY -> ContentfulCategory(resource)
                        ContentModelType.MAP_TILE -> MapTile(resource)
                        ContentModelType.HERO_TILE -> HeroTile(resource)
                        else -> null
                    }
                        ?: throw UnsupportedOperationException("The content type '${resource.contentType().id()}' of the entry is not recognised.")
                }.sortedBy { it!!.order }.map { it as T }
            }.flatMap<ApiResult<List<T>>>(
                { items: List<T> -> Observable.just(ApiSuccess(items)) },
                { throwable: Throwable -> Observable.just(ApiError(throwable)) }
            ) { Observable.empty() }
        }

    /**
     * These are the only types that can receive proxy parameters and the only ones not wrapped
     * with withRetries.
     */
    private val personalisedContentTypes = listOf(
        ContentModelType.JTBD_CAROUSEL_SECTION,
        ContentModelType.TOP_STORES_CAROUSEL_SECTION
    )

    /**
     * Adds proxy parameters to the query in place and returns the same query. Nothing is added
     * unless the config data is non-null and this repository is personalised. In that case
     * proxy_enabled is always set, plus either ids or cancel_request. For example, a JTBD section
     * listed in the config with stored ids "a,b" gets ids=a,b, while one that is unlisted or has
     * blank ids gets cancel_request=true.
     */
    private fun ObserveQuery<CDAEntry>.proxy(
        proxiedContent: ApiResult<List<String>>,
        responseIdsPreference: ApiResult<RemotePreferences>
    ): ObserveQuery<CDAEntry> {
        val proxiedContentTypes = proxiedContent.data
        if (proxiedContentTypes != null && isPersonalisedContentRepository()) {
            where("proxy_enabled", "true")

            if (queryType.value in proxiedContentTypes) {
                // Only the two personalised types get past the check above, and each reads its own
                // stored id list.
                val contentIds = when (queryType) {
                    ContentModelType.JTBD_CAROUSEL_SECTION -> UserPreferences.jtbdLatestIds
                    ContentModelType.TOP_STORES_CAROUSEL_SECTION -> UserPreferences.topStoresLatestsIds
                    else -> null
                }

                // Without stored ids there is nothing to ask the proxy for
                if (contentIds?.isNotBlank() == true)
                    where("ids", contentIds.toString())
                else
                    where("cancel_request", "true")
            } else
                where("cancel_request", "true")
        }
        return this
    }

    /**
     * True only for the types in personalisedContentTypes. It decides both whether proxy
     * parameters apply and whether withRetries is skipped.
     */
    fun isPersonalisedContentRepository(): Boolean {
        return personalisedContentTypes.contains(queryType)
    }

    override fun apiMethod(): Observable<ApiResult<List<T>>> {
        // combineLatest emits once both sources have emitted, and take(1) keeps only that first
        // pair, so each subscription builds exactly one query. In that query, include(2) asks
        // Contentful to resolve linked entries up to two levels deep. The Flowable from all() is
        // subscribed on the io scheduler and then turned into an Observable for tileMapper.
        return Observables.combineLatest(
            customerPropertyRepository.getPersonalisedContentmodelConfig(),
            staticRepository.preferences
        )
            .take(1)
            .flatMap {
                // A failed config becomes an ApiError with the same throwable, and no Contentful
                // request is made. Any result that is not an ApiError goes on to the query.
                val personalisedContentConfig = it.first
                when (personalisedContentConfig) {
                    is ApiError<*> -> Observable.just(ApiError(personalisedContentConfig.throwable))
                    else ->
                        cdaClient.observe(CDAEntry::class.java)
                            .proxy(personalisedContentConfig, it.second)
                            .withContentType(queryType.value)
                            .include(2)
                            .all()
                            .subscribeOn(Schedulers.io())
                            .toObservable()
                            .compose(tileMapper)
                            .let { fetch ->
                                if (isPersonalisedContentRepository()) {
                                    // Personalised content is returned as it is; only other types
                                    // go through withRetries.
                                    fetch
                                } else {
                                    fetch.withRetries()
                                }
                            }
                }
            }
    }

    companion object {
        /**
         * Held in the companion, so one mutable flag is shared by every ContentfulRepository
         * instance; nothing in this class reads or writes it.
         */
        var isContentfulProxyHealthy = true
    }
}
