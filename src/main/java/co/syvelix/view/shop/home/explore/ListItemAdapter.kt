/*
 * Binds a list of explore items into recycler rows built from a reusable layout. Each bind loads
 * the image, sets the name and copy text, and gives the row's views transition names made from the
 * parent name, position and view id. Those views are recorded in the optional sharedElements map.
 * Arrow and container clicks are throttled and sent to the optional clickSubject as the bound
 * item. Colour overrides apply only under a light theme, and once the adapter is detached,
 * recycling is delayed when clicks are being forwarded.
 */
package co.syvelix.view.shop.home.explore

import android.content.ContextWrapper
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.ListViewItem
import co.syvelix.util.ZipLogger
import co.syvelix.util.backgroundTintColorInt
import co.syvelix.util.iconTintColorInt
import co.syvelix.util.logNonFatalException
import co.syvelix.util.optimizedConfig
import co.syvelix.util.strokeColorInt
import co.syvelix.util.throttle
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.widgets.contentful.AbstractTargetViewHolder
import co.syvelix.view.common.widgets.contentful.ListItemUI
import co.syvelix.view.common.widgets.contentful.ListItemUIImpl
import com.jakewharton.rxbinding3.view.clicks
import com.squareup.picasso.Picasso
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.dimen
import org.jetbrains.anko.textColor

class ListItemAdapter(
    private val clickSubject: PublishSubject<in ListViewItem>? = null,
    private val parentTransitionName: String,
    private val sharedElements: MutableMap<String, View>? = null
) : RecyclerView.Adapter<ListItemAdapter.ListItemViewHolder>(), ZipLogger {

    /**
     * There is no diffing here, so each assignment rebinds every visible row.
     */
    var listItems: List<ListViewItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Stable ids take effect through getItemId below, which returns the position itself.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        val context = parent.context
        // Passing false leaves the inflated view unattached, because the RecyclerView attaches row
        // views itself.
        val ankoContext = AnkoContext.createReusable(context, parent, false)
        val listItemUi = ListItemUIImpl(ankoContext)

        return ListItemViewHolder(listItemUi.listItemContainer, listItemUi)
    }

    override fun getItemCount(): Int = listItems.size

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        // Position is always below getItemCount, so it indexes listItems directly.
        val item = listItems[position]

        val container = holder.listItemContainer
        try {
            val picasso = Picasso.get()
                .load(item.imageUrl)
                .optimizedConfig(container.context.dimen(R.dimen.exploreListItemImageSideLength))

            // The holder itself is the Picasso target, so the loaded bitmap is delivered to this
            // row's holder.
            picasso.into(holder)

            holder.nameTv.text = item.name
            holder.copyTv.text = item.copy

            // Make sure each transition is uniquely named and across all elements of the shared sharedElements
            listOf(holder.nameTv, holder.copyTv, holder.arrowBtn, holder.listItemContainer).forEach { v ->
                val uniqueTransitionName = "${parentTransitionName}_$position${"_${v.id}"}"
                // For parentTransitionName "explore", position 3 and a view id of 42, the name is
                // "explore_3_42". put replaces any view already stored under that name, so a
                // rebound position maps to its current views.
                sharedElements?.put(uniqueTransitionName, v)
                v.transitionName = uniqueTransitionName
            }

            clickSubject?.apply {
                // Both click sources map to the item captured at bind time. The resulting
                // subscription is stored on the holder as clicksDisposable, and each bind assigns
                // a new one.
                holder.clicksDisposable =
                    holder.arrowBtn.clicks()
                        .mergeWith(holder.listItemContainer.clicks())
                        .throttle()
                        .map { item }
                        .subscribe(this::onNext)
            }

            // The override is used only when the theme's isLightTheme attribute is nonzero. A hex
            // string that Color.parseColor rejects fails inside runCatching, and the text colour
            // is left unchanged.
            item.nameColor?.takeIf { container.context.attr(R.attr.isLightTheme).data != 0 }?.let { hex ->
                runCatching {
                    Color.parseColor(hex)
                }.onSuccess {
                    holder.nameTv.textColor = it
                }
            }

            item.copyColor?.takeIf { container.context.attr(R.attr.isLightTheme).data != 0 }?.let { hex ->
                runCatching {
                    Color.parseColor(hex)
                }.onSuccess {
                    holder.copyTv.textColor = it
                }
            }

            // The arrow's icon tint, stroke and background follow the same light-theme and
            // parse-failure rules as the text colours.
            with(holder.arrowBtn) {
                item.arrowColor?.takeIf { context.attr(R.attr.isLightTheme).data != 0 }?.let { hex ->
                    runCatching {
                        Color.parseColor(hex)
                    }.onSuccess {
                        this.iconTintColorInt = it
                    }
                }

                item.arrowBorderColor?.takeIf { context.attr(R.attr.isLightTheme).data != 0 }?.let { hex ->
                    runCatching {
                        Color.parseColor(hex)
                    }.onSuccess {
                        this.strokeColorInt = it
                    }
                }

                item.arrowBackgroundColor?.takeIf { context.attr(R.attr.isLightTheme).data != 0 }?.let { hex ->
                    runCatching {
                        Color.parseColor(hex)
                    }.onSuccess {
                        this.backgroundTintColorInt = it
                    }
                }
            }
        } catch (e: Exception) {
            // Non-production flavors rethrow so the failure surfaces. Production only logs it,
            // leaving the row with whatever was bound before the exception.
            if (BuildConfig.FLAVOR != "production") throw e
            logNonFatalException(e)
        }
    }

    /**
     * Stable ids come from each item's position, so every row has its own id even when two items
     * share the same order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * This becomes true once the adapter leaves its RecyclerView, and onViewRecycled reads it.
     */
    var isDetached = false

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        isDetached = true
    }

    override fun onViewRecycled(holder: ListItemViewHolder) {
        // Once detached, recycle after a short delay
        if (clickSubject != null && isDetached) {
            (holder.itemView.context as? AbstractActivity ?: (holder.itemView.context as ContextWrapper).unwrap()).launch {
                delay(200)
                holder.recycle()
            }
        } else {
            holder.recycle()
        }
    }

    /**
     * Delegation exposes the ListItemUI views on the holder, so nameTv, copyTv and arrowBtn are
     * the views built in onCreateViewHolder.
     */
    class ListItemViewHolder(
        itemView: View,
        listItemUI: ListItemUI
    ) : AbstractTargetViewHolder(itemView), ListItemUI by listItemUI
}
