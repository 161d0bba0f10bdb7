/*
 * Shows the category list as a RecyclerView of buttons: each click is throttled, logged and passed
 * to the shared relay. While the adapter is attached to a RecyclerView, each drawer opening logs
 * the visible categories and starts scroll tracking. Each holder owns its click subscription,
 * which is disposed when the holder is recycled, and the adapter owns the tracking subscriptions,
 * which are cleared on detach.
 */
package co.syvelix.view.map

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.util.ZipLogger
import co.syvelix.util.dataVisibleIn
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.view.map.cluster.SvgIconGenerator
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.flatMapIterable
import io.reactivex.rxkotlin.plusAssign
import org.jetbrains.anko.AnkoContext

class MapCategoryDrawerAdapter(private val categoryFilterClickRelay: PublishRelay<CategoryIcon>,
                               private val drawerEvents: Observable<Boolean>) : RecyclerView.Adapter<MapCategoryDrawerAdapter.ViewHolder>(), ZipLogger {

    /**
     * Assigning a new list redraws every row; stable ids let rows be matched to items across the
     * refresh.
     */
    var categoryFilterData : List<CategoryIcon> = listOf()
        set(value){
            field = value
            notifyDataSetChanged()
        }

    private val rvTrackingDisposables = CompositeDisposable()

    init {
        // Stable ids depend on getItemId giving the same value for the same category; ids are
        // taken from each category's id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        with(MapCategoryDrawerItemUiImpl(AnkoContext.createReusable(context, parent,false))){
            return ViewHolder(button, this)
        }
    }

    override fun getItemCount(): Int {
        return categoryFilterData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        categoryFilterData[position].let { item ->
            holder.button.let {
                it.text = item.name
                it.icon = SvgIconGenerator.getIconDrawable(it.context, item, it.textColors.defaultColor)
                // The subscription is kept on the holder so onViewRecycled can dispose it; map
                // captures this row's category, so the relay gets the item that was bound.
                holder.clicksDisposable = it.clicks()
                    .throttle()
                    .map { item }
                    .doOnNext { icon -> it.context.logEvent(page = "map_categories_list", action = "category_filter", label = icon.name) }
                    .subscribe(categoryFilterClickRelay)
            }

        }
    }

    override fun getItemId(position: Int): Long {
        // A category with a null id gets 0L; other ids are hashed to an Int and widened to Long.
        return categoryFilterData[position].id?.hashCode()?.toLong() ?: 0L
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Stops the recycled view from sending clicks for the category it showed before.
        holder.clicksDisposable.dispose()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val context = recyclerView.context
        // Only true drawer events count; each one logs the currently visible items as "view"
        // events. switchMap then drops the previous scroll tracking, so the "seen" set starts over
        // on every opening. The first scroll event is skipped. For example, if A, B and C are
        // visible on opening and scrolling reveals D, D is logged once and not again until the
        // drawer reopens.
        rvTrackingDisposables += drawerEvents
            .filter { it }
            .map { categoryFilterData.dataVisibleIn(recyclerView) }
            .filter { it.isNotEmpty() }
            .doOnNext { list -> list.forEach { context.logEvent(page = "map_categories_list", section = "view", action = "category_filter", label = it.name) } }
            // after the drawer opens, only categories scrolled into view beyond the initial ones are logged, once each
            .switchMap { initialItems ->
                recyclerView
                    .scrollEvents()
                    .skip(1)
                    .map { categoryFilterData.dataVisibleIn(recyclerView) }
                    .flatMapIterable()
                    .filter { !initialItems.contains(it) }
                    .distinct()
            }
            .subscribe {
                context.logEvent(page = "map_categories_list", section = "scroll", action = "category_filter_list_scrolled", label = it.name)
            }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // clear keeps the composite usable, so a later attach can add new tracking.
        rvTrackingDisposables.clear()
    }

    /**
     * Delegating to the row UI lets holder.button reach the button that the row UI built.
     */
    class ViewHolder(itemView: View, mapCategoryDrawerItemUi: MapCategoryDrawerItemUi) : RecyclerView.ViewHolder(itemView), MapCategoryDrawerItemUi by mapCategoryDrawerItemUi, ZipLogger{

        /**
         * Starts as already disposed, so onViewRecycled can call dispose before the first bind.
         */
        var clicksDisposable: Disposable = Disposables.disposed()
    }
}
