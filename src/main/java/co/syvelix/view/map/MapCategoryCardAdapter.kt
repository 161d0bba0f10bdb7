/*
 * Category tiles are shown in a RecyclerView, and each tapped category is pushed into the relay
 * the caller supplies. Assigning categoryFilterData replaces the list and redraws every row. Each
 * bind colours the card, sets its icon and name, and subscribes a throttled click stream that logs
 * an event before emitting the category. The subscription is stored on the holder and disposed
 * when the view is recycled, so a recycled card stops emitting its old category.
 */
package co.syvelix.view.map

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.util.ZipLogger
import co.syvelix.util.colorAttr
import co.syvelix.util.zipBrandColorInts
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.view.map.cluster.SvgIconGenerator
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.AnkoContext

class MapCategoryCardAdapter(
        private val categoryFilterClickRelay: PublishRelay<CategoryIcon>,
        private val cardWidth: Int
): RecyclerView.Adapter<MapCategoryCardAdapter.ViewHolder>(), ZipLogger {
        /**
         * Setting the list refreshes every row; no diffing is done.
         */
        var categoryFilterData: List<CategoryIcon> = listOf()
                set(value) {
                        field = value
                        notifyDataSetChanged()
                }

        init {
                // Stable ids come from getItemId, which hashes each category's id.
                setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                MapCategoryCardUiImpl(AnkoContext.Companion.createReusable(parent.context, parent, false), cardWidth).let {
                        return ViewHolder(it.container, it)
                }
        }

        override fun getItemCount() = categoryFilterData.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                categoryFilterData[position].let { categoryIcon ->
                        holder.container.backgroundTintList = ColorStateList.valueOf(holder.itemView.context.zipBrandColorInts[position % 4])
                        holder.iconIV.setImageDrawable(SvgIconGenerator.getIconDrawable(holder.itemView.context, categoryIcon, holder.itemView.context.colorAttr(R.attr.colorOnSurface)))
                        holder.categoryTV.text = categoryIcon.name
                        holder.clicksDisposable = holder.container.clicks().throttle()
                                .map { categoryIcon }
                                .doOnNext { holder.itemView.context.logEvent(page = "map", section = "category_tile", label = categoryIcon.name.takeUnless { it == holder.itemView.context.getString(R.string.category_filter_more) } ?: "more_categories") }
                                .subscribe(categoryFilterClickRelay)
                }
        }

        /**
         * A category with a null id gets the id 0.
         */
        override fun getItemId(position: Int) = categoryFilterData[position].id?.hashCode()?.toLong() ?: 0L

        override fun onViewRecycled(holder: ViewHolder) {
                holder.clicksDisposable.dispose()
        }

        class ViewHolder(itemView: View, mapCategoryCardUi: MapCategoryCardUi)
                : RecyclerView.ViewHolder(itemView), MapCategoryCardUi by mapCategoryCardUi, ZipLogger {
                /**
                 * Starts out disposed, so recycling a holder that was never bound just disposes an
                 * already-disposed value.
                 */
                var clicksDisposable: Disposable = Disposables.disposed()
        }
}
