/*
 * Shows a list of discovery tiles in a RecyclerView. It picks a view holder per tile kind and
 * binds each tile with the click subject for that kind. getItemViewType maps each tile to a
 * ContentModelType id, and onCreateViewHolder maps that id back to a holder factory, so the two
 * mappings must stay in step. The list is replaced as a whole by addItems, which is followed by a
 * full refresh.
 */
package co.syvelix.view.home.contentful

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.contentful.ContentItemViewHolder
import co.syvelix.view.common.widgets.contentful.LargeTileViewHolder
import co.syvelix.view.common.widgets.contentful.MediumTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindLargeExternalTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindMediumTileViewHolder
import co.syvelix.view.common.widgets.contentful.bindNativeTileViewHolder
import co.syvelix.view.common.widgets.contentful.createDiscoveryLargeTileViewHolder
import co.syvelix.view.common.widgets.contentful.createMediumTileViewHolder

import io.reactivex.subjects.PublishSubject

import kotlin.Pair

class DashboardItemAdapter(
    private val largeExternalTileClicks: PublishSubject<LargeExternalTile>,
    private val nativeTileClicks: PublishSubject<Pair<NativeTile, Array<androidx.core.util.Pair<View, String>>>>,
    private val mediumTileClicks: PublishSubject<MediumTile>
) : RecyclerView.Adapter<ContentItemViewHolder>(), ZipLogger {

    /**
     * Starts empty, so the item count is zero until addItems is called. addItems replaces it and
     * never merges.
     */
    private var dashboardItems: List<DiscoveryTile> = emptyList()

    fun addItems(newItems: List<DiscoveryTile>) {
        dashboardItems = newItems
        // Every visible row is rebound, because no difference between the old and new lists is
        // computed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = dashboardItems.size

    /**
     * Returns the index of the first tile whose id matches, or -1 when none does. For example, ids
     * a, b, c searched for "b" give 1.
     */
    fun findPositionForItemId(id: String): Int {
        val targetItem = dashboardItems.filterIsInstance<DiscoveryTile>()
            .find { it.id == id }
        return targetItem?.let {
            dashboardItems.indexOf(targetItem)
        } ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
        return when (ContentModelType.byId(viewType)) {
            // Native and large external tiles share the large tile holder. Any other id throws.
            ContentModelType.NATIVE_TILE, ContentModelType.LARGE_EXTERNAL_TILE ->
                createDiscoveryLargeTileViewHolder(parent)
            ContentModelType.MEDIUM_TILE -> createMediumTileViewHolder(parent)
            else ->
                throw UnsupportedOperationException()
        }
    }

    /**
     * A tile of any other subclass throws here, so the list may hold only these three kinds.
     */
    override fun getItemViewType(position: Int): Int = when (dashboardItems[position]) {
        is NativeTile -> ContentModelType.NATIVE_TILE.id
        is LargeExternalTile -> ContentModelType.LARGE_EXTERNAL_TILE.id
        is MediumTile -> ContentModelType.MEDIUM_TILE.id
        else ->
            throw UnsupportedOperationException()
    }

    override fun onBindViewHolder(holder: ContentItemViewHolder, position: Int) {
        // The holder casts depend on onCreateViewHolder having built the matching holder for this
        // position's view type. Medium tiles are bound with isExplore set to false.
        when (val item = dashboardItems[position]) {
            is NativeTile -> item.bindNativeTileViewHolder(
                holder = holder as LargeTileViewHolder,
                nativeTileClicks = nativeTileClicks
            )
            is LargeExternalTile -> item.bindLargeExternalTileViewHolder(
                holder = holder as LargeTileViewHolder,
                largeExternalTileClicks = largeExternalTileClicks
            )
            is MediumTile -> item.bindMediumTileViewHolder(
                holder = holder as MediumTileViewHolder,
                isExplore = false,
                tileClickSubject = mediumTileClicks
            )
        }
    }
}
