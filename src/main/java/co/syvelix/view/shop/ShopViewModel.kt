/*
 * Holds the shop screen's shared state as Rx subjects. Click, search and tile events go through
 * publish subjects, which deliver only to current subscribers. Behavior subjects replay the latest
 * elevation flag, search bubble text or error to late subscribers. Outage flag and texts are read
 * from the experiments manager on each access, with string resources as fallback.
 */
package co.syvelix.view.shop

import android.view.View
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.GridViewItem
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.model.service.contentful.explore.ListViewItem
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.util.NoError
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.explore.ShopsTapAndZipTileAction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ShopViewModel : DisposableContextViewModel(), KoinComponent {

    /**
     * Koin injects this lazily on first use, so the outage properties need Koin started.
     */
    private val experimentsManager: ExperimentsManager by inject()

    /**
     * Starts false, so a new subscriber gets false before any elevation change is pushed.
     */
    val searchContainerElevationSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val exploreMapTileClicks: PublishSubject<MapTile> = PublishSubject.create()
    val exploreCarouselClicks: PublishSubject<ContentfulOpenable> = PublishSubject.create()
    val exploreLargeExternalTileClicks: PublishSubject<LargeExternalTile> = PublishSubject.create()
    val exploreMediumTileExternalTileClicks: PublishSubject<MediumTile> = PublishSubject.create()
    /**
     * Each androidx pair ties a view to a string, the form shared-element transitions take.
     */
    val exploreNativeTileClicks: PublishSubject<Pair<NativeTile, Array<androidx.core.util.Pair<View, String>>>> = PublishSubject.create()
    val exploreGridViewItemClicks: PublishSubject<GridViewItem> = PublishSubject.create()
    val exploreGridViewBtnClicks: PublishSubject<GridViewTile> = PublishSubject.create()
    val exploreListViewItemClicks: PublishSubject<ListViewItem> = PublishSubject.create()
    val exploreListViewButtonClicks: PublishSubject<ListViewTile> = PublishSubject.create()
    val exploreListViewTileClicks: PublishSubject<Pair<ListViewTile, Array<androidx.core.util.Pair<View, String>>>> = PublishSubject.create()
    val exploreSingleUseCardTileClicks: PublishSubject<Unit> = PublishSubject.create()
    val exploreSearchBarClicks: PublishSubject<Unit> = PublishSubject.create()
    val exploreTileTapAndZipTileClicks: PublishSubject<ShopsTapAndZipTileAction> = PublishSubject.create()
    val exploreViewState: PublishSubject<ViewState> = PublishSubject.create()
    val exploreTileAttachSubject: PublishSubject<ExploreTile> = PublishSubject.create()

    var returnTransitionTargetNames: List<String> = emptyList()
    /**
     * Has no default, so subscribers receive nothing until the first string is pushed.
     */
    val setupShopsSearchBubbleSubject: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Seeded with NoError so subscribers get a sentinel instead of silence until a real error
     * arrives.
     */
    val errors: BehaviorSubject<Throwable> = BehaviorSubject.createDefault(NoError)

    /**
     * Queried on every read rather than cached.
     */
    val hasVCNOutage: Boolean
        get() = experimentsManager.isFeatureEnabled(FeatureType.VCN_OUTAGE)

    /**
     * Uses the experiment's title variable when present; a null result falls back to the bundled
     * title string.
     */
    val vcnOutageErrorTitle: String
        get() = experimentsManager.getFeatureVariableString(FeatureType.VCN_OUTAGE, "title")
            ?: ZipApp.context.getString(R.string.VCN_outage_title)

    /**
     * Same fallback as the title, using the message variable and the bundled body string.
     */
    val vcnOutageErrorMessage: String
        get() = experimentsManager.getFeatureVariableString(FeatureType.VCN_OUTAGE, "message")
            ?: ZipApp.context.getString(R.string.VCN_outage_body)

    /**
     * Null means no list id is recorded for the return transition.
     */
    var returnTransitionListViewId: Long? = null
}
