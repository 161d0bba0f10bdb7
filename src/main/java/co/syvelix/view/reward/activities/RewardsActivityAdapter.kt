/*
 * Feeds a RecyclerView with a mixed list of header and activity rows. submitData replaces the
 * whole list, and this refreshes every row. getItemViewType reports each row's type id, and
 * onCreateViewHolder maps that id back to a holder. onBindViewHolder then casts the row to the
 * model that matches the holder's class. itemClickSubject goes to activity rows when they are
 * bound, so set it before binding.
 */
package co.syvelix.view.reward.activities

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.subjects.PublishSubject

import org.koin.standalone.KoinComponent

class RewardsActivityAdapter :
    RecyclerView.Adapter<AbstractRewardsActivityViewHolder>(),
    KoinComponent {

    init {
        // Stable ids rely on getItemId below, which returns the row index.
        setHasStableIds(true)
    }

    var itemClickSubject: PublishSubject<Unit>? = null

    private var mItems = listOf<IRewardsActivityItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun submitData(items: List<IRewardsActivityItem>) {
        mItems = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractRewardsActivityViewHolder {
        // Any id that byId doesn't resolve to ITEM or HEADER falls through to the exception below.
        when (RewardsActivityItemType.byId(viewType)) {
            RewardsActivityItemType.ITEM -> return createRewardsActivityItemViewHolder(parent)
            RewardsActivityItemType.HEADER -> return createRewardsActivityHeaderViewHolder(parent)
            else -> {
            }
        }
        throw UnsupportedOperationException()
    }

    override fun getItemCount() = mItems.size

    override fun onBindViewHolder(holder: AbstractRewardsActivityViewHolder, position: Int) {
        val item = mItems[position]
        when (holder) {
            is RewardsActivityItemViewHolder -> (item as RewardActivityItem).bindActivityItemViewHolder(
                holder,
                itemClickSubject
            )
            is RewardsActivityHeaderViewHolder -> (item as RewardActivityHeader).bindActivityHeaderViewHolder(holder)
        }
    }

    override fun getItemViewType(position: Int): Int = mItems[position].type.id

    override fun getItemId(position: Int): Long {
        // The id equals the position. For example, the row at index 2 has id 2 whatever it shows.
        return position.toLong()
    }

}
