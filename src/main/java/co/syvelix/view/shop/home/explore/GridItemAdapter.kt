/*
 * Adapter for a RecyclerView of grid tiles. Assigning gridItems stores a copy sorted by order and
 * refreshes every row. Each cell gets its own GridItemUIImpl, and the holder exposes that UI's
 * members through delegation. On bind the adapter loads the image with Picasso, using the holder
 * itself as the target, then fills in the caption and content description and wires the cell's
 * clicks. Each click pushes the bound GridViewItem into clickSubject, so callers observe items
 * rather than views.
 */
package co.syvelix.view.shop.home.explore

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.data.model.service.contentful.explore.GridViewItem
import co.syvelix.util.ZipLogger
import co.syvelix.util.logNonFatalException
import co.syvelix.util.optimizedConfig
import co.syvelix.view.common.widgets.contentful.GridItemUI
import co.syvelix.view.common.widgets.contentful.GridItemUIImpl
import co.syvelix.view.common.widgets.contentful.AbstractTargetViewHolder
import co.syvelix.view.common.widgets.contentful.gridItemSideLength

import com.jakewharton.rxbinding3.view.clicks
import com.squareup.picasso.Picasso

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

import android.view.View

class GridItemAdapter(private val clickSubject: PublishSubject<in GridViewItem>) :
    RecyclerView.Adapter<GridItemAdapter.GridItemViewHolder>(), ZipLogger {

    init {
        // Stable IDs come from each item's position in the sorted list; see getItemId.
        setHasStableIds(true)
    }

    /**
     * Delegating GridItemUI to gridItemUI lets onBindViewHolder reach container, captionTv and
     * imageIv directly on the holder.
     */
    class GridItemViewHolder(itemView: View, gridItemUI: GridItemUI)
        : AbstractTargetViewHolder(itemView), GridItemUI by gridItemUI


    var gridItems: List<GridViewItem> = emptyList()
        set(value) {
            // sortedBy returns a new list and is stable, so items with equal order keep their
            // incoming relative order and the caller's list is left unchanged.
            field = value.sortedBy {
                it.order
            }
            // A full refresh is used because sorting can move any item to any position.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder {
        // attachToParent is false because the RecyclerView attaches the item view itself.
        val itemUi = GridItemUIImpl(AnkoContext.createReusable(parent.context, parent, false))
        return GridItemViewHolder(itemUi.container, itemUi)
    }

    override fun getItemCount() = gridItems.size

    override fun onBindViewHolder(holder: GridItemViewHolder, position: Int) {
        val item = gridItems[position]

        try {
            holder.run {
                holder.container.run {
                    // The decode size comes from gridItemSideLength with a 16dp horizontal margin,
                    // and dip is resolved against the container's context.
                    Picasso.get().load(item.imageUrl)
                        .optimizedConfig(gridItemSideLength(horizontalMargin = dip(16))).into(holder)
                    // If embeddedText or contentTitle is null, the view keeps whatever value it
                    // already had.
                    item.embeddedText?.let { embeddedText ->
                        holder.captionTv.text = embeddedText
                    }
                    item.contentTitle?.let { description -> holder.imageIv.contentDescription = description }
                    // map { item } turns each click into the GridViewItem bound at this position.
                    // The subscription is kept on the holder.
                    holder.clicksDisposable =
                        holder.container.clicks().map { item }.subscribe(clickSubject::onNext)
                }
            }
        } catch (e: Exception) {
            if ("production" != "production") {
                throw e
            } else {
                logNonFatalException(e)
            }
        }
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun onViewRecycled(holder: GridItemViewHolder) {
        holder.recycle()
    }
}
