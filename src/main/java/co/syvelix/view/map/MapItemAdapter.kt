/*
 * Feeds a RecyclerView with an optional leading category-filter row followed by one card per
 * merchant branch. storeItemDataOffset shifts adapter positions, so a branch lives at
 * storeItemData[position - offset]. The setters for data, filter visibility and enlargement each
 * trigger a full refresh. Store cards get their texts, a category icon and a Picasso-loaded
 * background, with the view holder itself acting as the image Target. Card clicks are forwarded to
 * mapCardClickRelay, and filter clicks go through a nested adapter to mapCategoryFilterClickRelay.
 */
package co.syvelix.view.map

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.data.model.service.Merchant
import co.syvelix.util.UnexpectedTypeException
import co.syvelix.util.ZipLogger
import co.syvelix.util.logNonFatalException
import co.syvelix.util.optimizedConfig
import co.syvelix.view.map.cluster.SvgIconGenerator
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

/**
 * Stable id reported by getItemId for the category-filter row; store rows use their branch id
 * instead.
 */
private const val CATEGORY_FILTER_ITEM_ID = -1L

internal class MapItemAdapter(
    private val mapCardClickRelay: PublishRelay<Pair<Merchant, Merchant.Branch>>,
    private val mapCategoryFilterClickRelay: PublishRelay<CategoryIcon>
) : RecyclerView.Adapter<MapItemAdapter.MapItemViewHolder>(),
    ZipLogger {

    /**
     * Count of leading filter rows, either 0 or 1; it starts at 1, so the filter row is counted
     * until categoryFilterVisibility is first assigned.
     */
    private var storeItemDataOffset = 1

    var storeItemData: List<Pair<Merchant, Merchant.Branch>> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row, because no diff is computed.
            notifyDataSetChanged()
        }

    var categoryFilterData: List<CategoryIcon>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Cards are enlarged while the list sheet is not collapsed.
     */
    var isEnlarged: Boolean = false
        private set

    /**
     * Returns early when the value is unchanged, so repeated calls with the same state do not
     * redraw the list.
     */
    fun setIsEnlarged(enlarged: Boolean) {
        if (isEnlarged == enlarged) return
        isEnlarged = enlarged
        notifyDataSetChanged()
    }

    var categoryFilterVisibility: Boolean = false
        set(value) {
            field = value
            // With 5 branches, showing the filter gives itemCount 6 and hiding it gives 5; the
            // filter row's bind also reads this flag.
            storeItemDataOffset = if (value) 1 else 0
            notifyDataSetChanged()
        }

    /**
     * Matched by name against each merchant's top category while binding; assigning it does not
     * refresh, so only rows bound afterwards see the change.
     */
    var categoryIcons: List<CategoryIcon> = emptyList()

    init {
        // Lets RecyclerView match rows by the ids from getItemId across notifyDataSetChanged
        // calls.
        setHasStableIds(true)
    }

    override fun getItemCount() = storeItemData.size + storeItemDataOffset

    override fun getItemViewType(position: Int) = getMapItemType(position).id

    /**
     * With offset 1, position 0 is the filter row and positions 1 and up are stores; with offset 0
     * every position is a store.
     */
    private fun getMapItemType(position: Int) =
        if (position < storeItemDataOffset)
            MapItemType.CATEGORY_FILTER
        else MapItemType.STORE_ITEM

    override fun getItemId(position: Int): Long {
        return when (getMapItemType(position)) {
            MapItemType.CATEGORY_FILTER -> CATEGORY_FILTER_ITEM_ID
            // For example, position 3 with offset 1 reads storeItemData[2] and uses its branch id.
            MapItemType.STORE_ITEM -> storeItemData[position - storeItemDataOffset].second.branchId.toLong()
        }
    }

    /**
     * Clears the old bitmap so a reused card does not flash the previous store, and ends the click
     * subscription so the old pair is no longer emitted.
     */
    override fun onViewRecycled(holder: MapItemViewHolder) {
        when (holder) {
            is MapStoreItemViewHolder -> {
                holder.storeIv.setImageBitmap(null)
                holder.clicksDisposable.dispose()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapItemViewHolder {
        return when (MapItemType.byId(viewType)) {
            MapItemType.CATEGORY_FILTER -> createCategoryFilterViewHolder(parent)
            MapItemType.STORE_ITEM -> createMerchantBranchViewHolder(parent)
            else -> throw UnexpectedTypeException(viewType.toString())
        }
    }

    /**
     * The view is created without attaching it to the parent, because RecyclerView attaches item
     * views itself.
     */
    private fun createCategoryFilterViewHolder(parent: ViewGroup): CategoryFilterViewHolder {
        val ui = MapCategoryFilterUIImpl(
            AnkoContext.createReusable(
                parent.context,
                parent,
                false
            )
        )
        return CategoryFilterViewHolder(ui.container, ui)
    }

    private fun createMerchantBranchViewHolder(parent: ViewGroup): MapStoreItemViewHolder {
        val ui = MapStoreItemUiImpl(
            AnkoContext.createReusable(
                parent.context,
                parent,
                false
            )
        )
        return MapStoreItemViewHolder(ui.container, ui)
    }

    override fun onBindViewHolder(holder: MapItemViewHolder, position: Int) {
        when (getMapItemType(position)) {
            MapItemType.CATEGORY_FILTER -> bindCategoryFilterViewHolder(
                categoryFilterData,
                holder as CategoryFilterViewHolder
            )
            MapItemType.STORE_ITEM -> bindMerchantBranchViewHolder(
                storeItemData[position - storeItemDataOffset],
                holder as MapStoreItemViewHolder
            )
        }
    }

    private fun bindCategoryFilterViewHolder(
        categoryData: List<CategoryIcon>?,
        holder: CategoryFilterViewHolder
    ) {
        holder.categoryFilterRV.visibility = if (categoryFilterVisibility) View.VISIBLE else View.GONE
        // When hidden, the list collapses entirely, but the loader only becomes invisible, so the
        // row keeps its space.
        holder.loaderView.visibility = if (categoryFilterVisibility) View.VISIBLE else View.INVISIBLE
        // A null list means the categories are still loading; in that case the loader is shown
        // regardless of the visibility flag.
        if (categoryData != null) {
            holder.loaderView.visibility = View.INVISIBLE
            // Each bind creates a fresh nested adapter sized by the holder's card size and wired
            // to the same filter relay.
            holder.categoryFilterRV.adapter = MapCategoryCardAdapter(
                mapCategoryFilterClickRelay,
                holder.cardSize
            ).apply {
                this.categoryFilterData = categoryData
            }
        } else {
            holder.loaderView.visibility = View.VISIBLE
        }
    }

    /**
     * Every bind replaces clicksDisposable with a new subscription that maps each container click
     * to this merchant-branch pair.
     */
    private fun bindMerchantBranchViewHolder(
        merchantBranch: Pair<Merchant, Merchant.Branch>,
        holder: MapStoreItemViewHolder
    ) {
        val context = holder.itemView.context

        val (merchant, branch) = merchantBranch
        holder.headerTv.text = merchant.name
        holder.locationTv.text = with(StringBuilder()) {
            // A distance of 850.7 gives "850m ・ ", 1234 gives "1.23km ・ " using the default
            // locale's format, and a null distance adds no prefix.
            append(
                branch.distance?.toInt()?.let { distance ->
                    if (distance < 1_000) {
                        "${distance}m ・ "
                    } else String.format("%.2f", distance / 1000.0) + "km ・ "
                } ?: ""
            )
            append(branch.address.getSimpleDisplayName())
            return@with toString()
        }
        with(holder.categoryTv) {
            compoundDrawablePadding = this.context.dip(7)
            gravity = Gravity.CENTER_VERTICAL
            // Merchants without a top category are labelled "Other", and the icon lookup uses that
            // same label.
            val merchantCategory = merchant.topCategory ?: "Other"
            text = merchantCategory
            val iconData = categoryIcons.firstOrNull { it.name == merchantCategory }
            // Only the start drawable is replaced; the current top, end and bottom drawables are
            // passed back unchanged.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                this,
                SvgIconGenerator.getIconDrawable(
                    context,
                    iconData,
                    ContextCompat.getColor(context, R.color.zipYellow)
                ),
                compoundDrawablesRelative[1],
                compoundDrawablesRelative[2],
                compoundDrawablesRelative[3]
            )
        }
        // set merchant url and background image
        holder.merchantUrl = merchant.merchantUrl
        // An empty URL becomes null, because Picasso rejects an empty path but treats a null one
        // as no image and shows the placeholder.
        holder.backgroundImageUrl = when (merchant.backgroundImageUrl) {
            null, "" -> null
            else -> merchant.backgroundImageUrl
        }
        with(
            Picasso.get().load(holder.backgroundImageUrl)
                .placeholder(R.drawable.ic_map_store_placeholder)
                .error(R.drawable.ic_map_store_placeholder)
        ) {
            // The thumbnail side length is used for both dimensions, and the holder receives the
            // result through its Target callbacks.
            optimizedConfig(
                context.dimen(R.dimen.mapStoreThumbnailSideLength),
                context.dimen(R.dimen.mapStoreThumbnailSideLength)
            ).into(holder)
        }

        // add click listeners
        holder.clicksDisposable =
            holder.container.clicks()
                .map { merchantBranch }.subscribe(mapCardClickRelay)
    }

    /**
     * Common base type, so onCreateViewHolder can return either row kind.
     */
    abstract class MapItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The view fields come from the delegated filter UI built in createCategoryFilterViewHolder.
     */
    class CategoryFilterViewHolder(
        itemView: View,
        ui: MapCategoryFilterUI
    ) : MapItemViewHolder(itemView),
        MapCategoryFilterUI by ui

    /**
     * Exposes the card views by delegation and also acts as Picasso's Target, so load results land
     * directly in storeIv.
     */
    class MapStoreItemViewHolder(
        itemView: View,
        mapCardUi: MapStoreItemUi
    ) : MapItemViewHolder(itemView),
        MapStoreItemUi by mapCardUi,
        Target,
        ZipLogger {
        /**
         * Starts disposed, so onViewRecycled can safely dispose it even before the first bind.
         */
        var clicksDisposable: Disposable = Disposables.disposed()

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            storeIv.setImageDrawable(placeHolderDrawable)
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            storeIv.setImageDrawable(errorDrawable)
            // The error drawable is still shown, and the failure is logged as non-fatal.
            e?.logNonFatalException()
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            storeIv.setImageBitmap(bitmap)
        }
    }
}
