/*
 * Drives the shop explore list. shopItems mixes fixed native items (header, search bar, single-use
 * card tile, tap-and-zip tile) with content tiles, kept sorted by shopItemComparator and updated
 * with DiffUtil. getItemViewType maps each item's class, and for carousel sections also its
 * carouselType, to a ContentModelType id. onCreateViewHolder turns that id back into a holder, and
 * onBindViewHolder chooses a bind function by holder class and casts the item. A new item type
 * needs all three updated, or it throws or goes unbound. Each holder's events are routed to the
 * matching PublishSubject from the constructor.
 */
package co.syvelix.view.shop.home.explore

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.pojo.content.ContentModelType.*
import co.syvelix.data.model.pojo.content.ShopHeaderItem
import co.syvelix.data.model.pojo.content.ShopSearchBarItem
import co.syvelix.data.model.pojo.content.ShopSingleUseCardTileItem
import co.syvelix.data.model.pojo.content.ShopTapAndZipTileItem
import co.syvelix.data.model.pojo.content.isStaticType
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.GridViewItem
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.util.UnexpectedTypeException
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.contentful.CarouselSectionViewHolder
import co.syvelix.view.common.widgets.contentful.GridViewViewHolder
import co.syvelix.view.common.widgets.contentful.LargeTileViewHolder
import co.syvelix.view.common.widgets.contentful.ListViewViewHolder
import co.syvelix.view.common.widgets.contentful.MapTileViewHolder
import co.syvelix.view.common.widgets.contentful.MediumTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindCarouselSectionViewHolder
import co.syvelix.view.common.widgets.contentful.bindGridViewViewHolder
import co.syvelix.view.common.widgets.contentful.bindLargeExternalTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindListViewViewHolder
import co.syvelix.view.common.widgets.contentful.bindMapTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindMediumTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindNativeTileViewHolder
import co.syvelix.view.common.widgets.contentful.createCarouselSectionViewHolder
import co.syvelix.view.common.widgets.contentful.createExploreLargeTileViewHolder
import co.syvelix.view.common.widgets.contentful.createExploreMapTileViewHolder
import co.syvelix.view.common.widgets.contentful.createGridViewViewHolder
import co.syvelix.view.common.widgets.contentful.createListViewViewHolder
import co.syvelix.view.common.widgets.contentful.createMediumTileViewHolder
import co.syvelix.view.common.widgets.explore.ShopHeaderViewHolder
import co.syvelix.view.common.widgets.explore.ShopSearchBarViewHolder
import co.syvelix.view.common.widgets.explore.ShopSingleUseCardTileViewHolder
import co.syvelix.view.common.widgets.explore.ShopsTapAndZipTileAction
import co.syvelix.view.common.widgets.explore.ShopsTapAndZipTileViewHolder
import co.syvelix.view.common.widgets.explore.bindShopHeaderViewHolder
import co.syvelix.view.common.widgets.explore.bindShopSearchBarViewHolder
import co.syvelix.view.common.widgets.explore.bindShopSingleUseCardTile
import co.syvelix.view.common.widgets.explore.bindShopTapAndZipTile
import co.syvelix.view.common.widgets.explore.createShopHeaderViewHolder
import co.syvelix.view.common.widgets.explore.createShopSearchViewHolder
import co.syvelix.view.common.widgets.explore.createShopSingleUseCardTileViewHolder
import co.syvelix.view.common.widgets.explore.createShopsTapAndZipTileViewHolder

import io.reactivex.subjects.PublishSubject

import java.util.Comparator

/**
 * Gives the fixed rank of each static item. For example, header (1) against tap-and-zip (4) gives
 * 1 - 4 = -3, so the header sorts first. Any other model class throws, which is why the comparator
 * only calls this when both items pass isStaticType.
 */
internal fun ContentModel.staticItemOrdering() = when (this) {
    is ShopHeaderItem -> 1
    is ShopSearchBarItem -> 2
    is ShopSingleUseCardTileItem -> 3
    is ShopTapAndZipTileItem -> 4
    else -> throw IllegalStateException("This should only be used for static elements")
}

/**
 * Each subject receives the events of one holder kind. nativeTileClicks and listViewTileClicks
 * also carry an array of View/String pairs next to the tile.
 */
class ShopsItemAdapter(
        private val mapTileClicks: PublishSubject<in MapTile>,
        private val carouselTileClicks: PublishSubject<in CarouselTile>,
        private val largeExternalTileClicks: PublishSubject<in LargeExternalTile>,
        private val nativeTileClicks: PublishSubject<Pair<NativeTile, Array<androidx.core.util.Pair<View, String>>>>,
        private val gridViewClicks: PublishSubject<in GridViewTile>,
        private val gridViewItemClicks: PublishSubject<in GridViewItem>,
        private val listViewTileClicks: PublishSubject<Pair<ListViewTile, Array<androidx.core.util.Pair<View, String>>>>,
        private val itemAttachSubject: PublishSubject<in ExploreTile>,
        private val mediumTileClicks: PublishSubject<in MediumTile>,
        private val shopSearchBarClicks: PublishSubject<in Unit>,
        private val shopsVirtualCardTileClicks: PublishSubject<in Unit>,
        private val tapAndZipTileClicks: PublishSubject<in ShopsTapAndZipTileAction>,
) : RecyclerView.Adapter<AbstractExploreItemViewHolder>(), ZipLogger {

    init {
        // Stable ids come from adapterId through getItemId. RecyclerView only allows this call
        // before an observer is registered, and each item's adapterId has to be unique and
        // unchanging.
        setHasStableIds(true)
    }

    // Items are kept sorted; changes are dispatched as a diff against the previous list.
    var shopItems: List<ContentModel> = emptyList()
        set(value) {
            // sortedWith returns a new list, so the caller's list is left untouched. Positions
            // used by getItemViewType and onBindViewHolder follow the comparator, not the input
            // order.
            val sortedNewList = value.sortedWith(shopItemComparator)
            // The diff must be computed against the old field before it is replaced. calculateDiff
            // runs synchronously on the calling thread.
            val result = getDiffResult(field, sortedNewList)
            // The field is swapped before dispatching, so RecyclerView reads the new list's size
            // and items when it reacts to the notify calls.
            field = sortedNewList
            result.dispatchUpdatesTo(this)
        }

    override fun getItemCount() = shopItems.size

    /**
     * The same adapterId also serves as DiffUtil's identity check. Two items sharing an id would
     * be treated as one item in both places.
     */
    override fun getItemId(position: Int): Long = shopItems[position].adapterId

    /**
     * Reverses getItemViewType. NATIVE_TILE and LARGE_EXTERNAL_TILE share the large-tile holder,
     * and all five carousel section types share one holder builder that receives the section type.
     * Any other id throws UnsupportedOperationException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractExploreItemViewHolder = when (ContentModelType.byId(viewType)) {
        NATIVE_TILE,
        LARGE_EXTERNAL_TILE -> createExploreLargeTileViewHolder(parent)
        GRID_VIEW -> createGridViewViewHolder(parent)
        LIST_VIEW -> createListViewViewHolder(parent)
        SMALL_CAROUSEL_SECTION -> createCarouselSectionViewHolder(parent, SMALL_CAROUSEL_SECTION)
        LARGE_CAROUSEL_SECTION -> createCarouselSectionViewHolder(parent, LARGE_CAROUSEL_SECTION)
        JTBD_CAROUSEL_SECTION -> createCarouselSectionViewHolder(parent, JTBD_CAROUSEL_SECTION)
        TOP_STORES_CAROUSEL_SECTION -> createCarouselSectionViewHolder(parent, TOP_STORES_CAROUSEL_SECTION)
        SHOPS_CAROUSEL_SECTION -> createCarouselSectionViewHolder(parent, SHOPS_CAROUSEL_SECTION)
        MAP_TILE -> createExploreMapTileViewHolder(parent)
        MEDIUM_TILE -> createMediumTileViewHolder(parent)
        SHOP_HEADER_NATIVE -> createShopHeaderViewHolder(parent)
        SHOP_SEARCH_BAR_NATIVE -> createShopSearchViewHolder(parent)
        SHOP_SINGLE_USE_CARD_TILE_NATIVE -> createShopSingleUseCardTileViewHolder(parent)
        SHOP_TAP_AND_ZIP_TILE_NATIVE -> createShopsTapAndZipTileViewHolder(parent)
        else -> throw UnsupportedOperationException()
    }

    /**
     * Each cast relies on getItemViewType and onCreateViewHolder having given the item at this
     * position the holder class that matches its model class. A holder class not listed here is
     * left unbound.
     */
    override fun onBindViewHolder(holder: AbstractExploreItemViewHolder, position: Int) {
        val item = shopItems[position]
        when (holder) {
            is ShopHeaderViewHolder -> (item as ShopHeaderItem).bindShopHeaderViewHolder(holder)
            is ShopSearchBarViewHolder -> (item as ShopSearchBarItem).bindShopSearchBarViewHolder(holder, shopSearchBarClicks)
            is ShopSingleUseCardTileViewHolder -> (item as ShopSingleUseCardTileItem).bindShopSingleUseCardTile(holder, shopsVirtualCardTileClicks)
            is ShopsTapAndZipTileViewHolder -> (item as ShopTapAndZipTileItem).bindShopTapAndZipTile(holder, tapAndZipTileClicks)
            is LargeTileViewHolder -> {
                // One holder class serves both NativeTile and LargeExternalTile, each with its own
                // binder and subject. Any other item reaching this holder is not bound.
                when (item) {
                    is NativeTile -> item.bindNativeTileViewHolder(holder, nativeTileClicks, true)
                    is LargeExternalTile -> item.bindLargeExternalTileViewHolder(holder, largeExternalTileClicks, true)
                }
            }
            is CarouselSectionViewHolder -> (item as CarouselSection<*>).bindCarouselSectionViewHolder(holder, itemAttachSubject, carouselTileClicks)
            is GridViewViewHolder -> (item as GridViewTile).bindGridViewViewHolder(holder, gridViewClicks, gridViewItemClicks)
            is ListViewViewHolder -> (item as ListViewTile).bindListViewViewHolder(holder, listViewTileClicks)
            is MapTileViewHolder -> (item as MapTile).bindMapTileViewHolder(holder, mapTileClicks)
            is MediumTileViewHolder -> (item as MediumTile).bindMediumTileViewHolder(holder, mediumTileClicks)
        }
    }

    /**
     * Carousel sections are split by carouselType, so each size gets its own view type and is
     * recycled only among its own kind. An unknown carouselType or model class throws
     * UnexpectedTypeException.
     */
    override fun getItemViewType(position: Int): Int = when (shopItems[position]) {
        is ShopHeaderItem -> SHOP_HEADER_NATIVE.id
        is ShopSearchBarItem -> SHOP_SEARCH_BAR_NATIVE.id
        is ShopSingleUseCardTileItem -> SHOP_SINGLE_USE_CARD_TILE_NATIVE.id
        is ShopTapAndZipTileItem -> SHOP_TAP_AND_ZIP_TILE_NATIVE.id
        is NativeTile -> NATIVE_TILE.id
        is LargeExternalTile -> LARGE_EXTERNAL_TILE.id
        is CarouselSection<*> -> when ((shopItems[position] as CarouselSection<*>).carouselType) {
            SMALL_CAROUSEL -> SMALL_CAROUSEL_SECTION.id
            LARGE_CAROUSEL -> LARGE_CAROUSEL_SECTION.id
            JTBD_CAROUSEL -> JTBD_CAROUSEL_SECTION.id
            TOP_STORES_CAROUSEL -> TOP_STORES_CAROUSEL_SECTION.id
            SHOPS_CAROUSEL -> SHOPS_CAROUSEL_SECTION.id
            else -> throw UnexpectedTypeException()
        }
        is GridViewTile -> GRID_VIEW.id
        is ListViewTile -> LIST_VIEW.id
        is MapTile -> MAP_TILE.id
        is MediumTile -> MEDIUM_TILE.id
        else -> throw UnexpectedTypeException()
    }

    companion object {
        // Static items come first in their fixed order, the rest follow by their own order.
        val shopItemComparator = Comparator<ContentModel> { p1, p2 ->
            when {
                // Two static items compare by rank. For example, header against search bar gives 1
                // - 2 = -1, so the header comes first.
                p1.isStaticType() && p2.isStaticType() -> p1.staticItemOrdering() - p2.staticItemOrdering()
                // A static item sorts ahead of any tile, whatever the tile's order value.
                p1.isStaticType() -> -1
                // This mirrors the case above so the comparison stays consistent both ways. Two
                // tiles compare by the difference of their order, and because sortedWith is
                // stable, tiles with equal order keep their input order.
                p2.isStaticType() -> 1
                else -> p1.order - p2.order
            }
        }
    }

    /**
     * Items match by adapterId and contents compare by equals. An item that keeps its id but
     * changes its data is therefore dispatched as a change and rebound, not removed and inserted.
     */
    private fun getDiffResult(oldList: List<ContentModel>, newList: List<ContentModel>): DiffUtil.DiffResult =
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldList.size

                override fun getNewListSize() = newList.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                        (oldList[oldItemPosition].adapterId == newList[newItemPosition].adapterId)

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                        (oldList[oldItemPosition] == newList[newItemPosition])
            })
}
