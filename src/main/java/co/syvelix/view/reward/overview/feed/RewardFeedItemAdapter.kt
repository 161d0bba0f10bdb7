/*
 * Shows a list of reward feed entries as rows whose views are built in code by
 * RewardFeedItemUIImpl through a reusable Anko context. Each bind fills a row's texts, button
 * visibility, mask and 60dp image from one RewardFeed. Taps on the row or its button emit the
 * entry's deep link into clickSubject, which callers read. Each subscription is stored on the
 * holder, and onViewRecycled hands the holder to recycle().
 */
package co.syvelix.view.reward.overview.feed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.reward.RewardFeed
import co.syvelix.util.optimizedConfig
import co.syvelix.util.throttleClicks
import co.syvelix.util.ZipLogger
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

class RewardFeedItemAdapter : RecyclerView.Adapter<RewardFeedItemViewHolder>(), ZipLogger {

    /**
     * Must be assigned before any row with a deep link is tapped, or the lateinit access throws.
     */
    lateinit var clickSubject: PublishSubject<String> // deep link
    var feedItems: List<RewardFeed> = emptyList()
        set(value) {
            field = value
            // Every assignment redraws all rows, even when only one entry changed.
            notifyDataSetChanged()
        }

    override fun getItemCount() = feedItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardFeedItemViewHolder {
        return RewardFeedItemViewHolder(
            RewardFeedItemUIImpl(
                AnkoContext.createReusable(
                    parent.context,
                    parent,
                    false
                )
            )
        )
    }

    override fun onBindViewHolder(
        holder: RewardFeedItemViewHolder,
        position: Int
    ) {
        val feed = feedItems[position]
        holder.titleTV.text = feed.title
        holder.subtitleTV.text = feed.subtitle
        // Whitespace-only, empty or null bonus text hides the button with GONE, so it takes no
        // layout space.
        holder.actionButton.visibility =
            if (!feed.bonusText.isNullOrBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.actionButton.text = feed.bonusText
        // INVISIBLE rather than GONE keeps the mask's space in the layout when the entry is
        // unmasked.
        holder.maskIV.visibility =
            if (feed.isMasked) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        // The holder itself is the Picasso Target, so it receives the loaded bitmap; the
        // placeholder shows while loading and the default drawable on failure.
        Picasso.get()
            .load(feed.foregroundImageUrl)
            .placeholder(R.drawable.ic_reward_feed_placeholder)
            .error(R.drawable.ic_reward_feed_default)
            .optimizedConfig(
                holder.itemView.context.dip(60),
                holder.itemView.context.dip(60)
            )
            .into(holder as Target)
        // Both views lead to the same link, and entries with a null deepLink ignore taps.
        Observable.merge(
            holder.actionButton.throttleClicks(),
            holder.containerCL.throttleClicks()
        ).subscribe {
            feed.deepLink?.let {
                clickSubject.onNext(it)
            }
        }.also { holder.clicksDisposable = it }
    }

    override fun onViewRecycled(holder: RewardFeedItemViewHolder) {
        holder.recycle()
    }

    private fun getDiffResult(
        oldList: List<RewardFeed>,
        newList: List<RewardFeed>
    ): DiffUtil.DiffResult {
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition] == newList[newItemPosition]

            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = newList.size

            // Rows count as unchanged only if the entries are equal and their mask flags match.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition] == newList[newItemPosition] &&
                        oldList[oldItemPosition].isMasked == newList[newItemPosition].isMasked
        })
    }
}
