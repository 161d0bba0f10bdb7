/*
 * Shows search results as a list: each row gets a label, with the search term emphasised when one
 * is given, and an icon chosen by result type. Assigning a list sorts it by type and redraws every
 * row. Each bound row pushes its result into the shared subject on throttled clicks. Row views are
 * built per holder and exposed on it through delegation.
 */
package co.syvelix.view.shop.search.sections.list

import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.pojo.search.SearchItemResultType
import co.syvelix.util.emphasiseText
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttle
import co.syvelix.view.shop.search.adapter.SearchResultClickableViewHolder
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class SearchListItemAdapter(
    private val itemClickSubject: PublishSubject<in SearchItemResult>,
    private val searchTerm: String? = null
) : RecyclerView.Adapter<SearchListItemAdapter.SearchItemViewHolder>(),
    KoinComponent {

    var itemsList: List<SearchItemResult> = emptyList()
        set(value) {
            // The sort is stable, so results that share a type keep their incoming order and only
            // whole type groups are reordered.
            field = value.sortedWith(sectionItemComparator)

            // Sorting can move any row, so the whole list is redrawn rather than single changed
            // rows.
            notifyDataSetChanged()
        }

    init {
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchItemViewHolder {
        val ui = SearchItemUiImpl(AnkoContext.createReusable(parent.context, parent, false))

        return SearchItemViewHolder(ui.container, ui)
    }

    override fun getItemCount() = itemsList.size

    override fun onBindViewHolder(holder: SearchItemViewHolder, position: Int) {
        try {
            val data = itemsList[position]
            // Holders are reused, so a missing label must clear the text or the previous row's
            // label would remain.
            data.label?.let { label ->
                searchTerm?.let {
                    holder.labelTv.emphasiseText(label, it)
                } ?: run {
                    holder.labelTv.text = label
                }
            } ?: run {
                holder.labelTv.text = null
            }

            // The when has no else branch, so adding a result type without a branch here stops the
            // build.
            @DrawableRes val iconRes = when (data.type) {
                SearchItemResultType.GOOGLE, SearchItemResultType.EXACT -> R.drawable.ic_search_item_general
                SearchItemResultType.HISTORICAL -> R.drawable.ic_search_item_history
                SearchItemResultType.ZIP_MERCHANT, SearchItemResultType.NON_ZIP -> R.drawable.ic_search_item_zip_merchant
                SearchItemResultType.GIFTCARDS -> R.drawable.ic_search_item_giftcards
            }

            holder.iconIv.setImageDrawable(
                AppCompatResources.getDrawable(
                    holder.container.context,
                    iconRes
                )!!
            )

            // The subscription is added to the holder's own disposable container, and each click
            // emits the result captured at bind time.
            holder.compositeDisposable += holder.container.clicks()
                .throttle()
                .map { data }
                .subscribe { itemClickSubject.onNext(it) }
        } catch (e: Exception) {
            // Rethrown outside production builds, logged as non-fatal otherwise
            if ("production" != "production") {
                throw e
            } else {
                e.logNonFatalException()
            }
        }
    }

    override fun onViewRecycled(holder: SearchItemViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Delegation lets the adapter read labelTv, iconIv and container directly on the holder.
     */
    class SearchItemViewHolder(itemView: View, itemUi: SearchItemUi) :
        SearchResultClickableViewHolder(itemView),
        SearchItemUi by itemUi

    companion object {
        // Groups results by type, in the enum's declaration order
        val sectionItemComparator = Comparator<SearchItemResult> { prev, next ->
            when {
                // With ordinals 1 and 3 this gives -2, so the first result sorts ahead.
                prev.type == next.type -> 0
                else -> prev.type.ordinal - next.type.ordinal
            }
        }
    }
}
