/*
 * Shows a list of categories in a RecyclerView, builds each row from an Anko UI and turns row taps
 * into category emissions on a shared subject. Setting categoryItems rebinds every row. Each bind
 * clears the holder's subscriptions, then subscribes to the category's icon stream on the main
 * thread and to throttled clicks that map to the bound category. When a view is recycled, the
 * holder's recycle is called.
 */
package co.syvelix.view.shop.search.sections.browse

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttle
import co.syvelix.view.shop.search.adapter.SearchResultClickableViewHolder
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext

class CategoryResultItemAdapter(
    private val itemClickSubject: PublishSubject<in ContentfulCategory>
) : RecyclerView.Adapter<CategoryResultItemAdapter.CategoryResultItemViewHolder>() {
    /**
     * Replacing the list calls notifyDataSetChanged, so all visible rows are rebound; no diffing
     * is done.
     */
    var categoryItems: List<ContentfulCategory> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Exposes the row's views by delegating CategoryItemUI to the UI object that built itemView.
     */
    class CategoryResultItemViewHolder(
        itemView: View,
        itemUi: CategoryItemUI
    ) : SearchResultClickableViewHolder(itemView), CategoryItemUI by itemUi

    init {
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryResultItemViewHolder {
        // The view is created with attachToParent set to false, because RecyclerView attaches item
        // views itself.
        return AnkoContext.createReusable(parent.context, parent, false).let { ui ->
            CategoryItemUIImpl(ui).let { CategoryResultItemViewHolder(it.container, it) }
        }
    }

    override fun getItemCount(): Int {
        return categoryItems.size
    }

    override fun onBindViewHolder(holder: CategoryResultItemViewHolder, position: Int) {
        // A position outside categoryItems throws here, and the catch below logs it.
        val category = categoryItems[position]
        val container = holder.container
        try {
            // Each bind replaces the subscriptions in the holder's disposable; errors from the icon stream
            // are logged, not thrown.
            holder.compositeDisposable.clear()
            holder.compositeDisposable += category.icon.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { logNonFatalException(it) },
                    onNext = {
                        holder.iconIV.setImageDrawable(it)
                    }
                )
            // A null name leaves the title empty.
            holder.titleTV.text = ""
            category.name?.let {
                holder.titleTV.text = it
            }

            holder.compositeDisposable += container.clicks()
                .throttle()
                .map {
                    // Maps each click to the category captured at bind time. A reused holder emits
                    // only its new category, because clear has already dropped the old
                    // subscription.
                    category
                }
                .subscribe {
                    itemClickSubject.onNext(it)
                }
        } catch (e: Exception) {
            if ("production" != "production") {
                throw e
            }
            logNonFatalException(e)
        }
    }

    override fun onViewRecycled(holder: CategoryResultItemViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }
}
