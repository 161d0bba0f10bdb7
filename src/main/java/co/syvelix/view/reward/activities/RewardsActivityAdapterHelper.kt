/*
 * Builds and binds RecyclerView view holders for reward activity rows and their section headers,
 * with the row and header views built from Anko code. Each factory creates a reusable Anko context
 * that is not attached to the parent, wraps it in a UI implementation typed as its interface, and
 * hands that to the holder. Binding a row loads or resets the icon, sizes the icon and row from
 * dimension resources, fills the text fields, and can forward throttled taps to a caller's
 * subject.
 */
package co.syvelix.view.reward.activities

import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttleClicks
import com.squareup.picasso.Picasso
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen

fun createRewardsActivityItemViewHolder(
    parent: ViewGroup
) =
    AnkoContext
        .createReusable(parent.context, parent, false)
        .let {
            RewardsActivityItemUiImpl(it) as RewardsActivityItemUi
        }.run {
            RewardsActivityItemViewHolder(this)
        }

fun createRewardsActivityHeaderViewHolder(
    parent: ViewGroup
) =
    AnkoContext
        .createReusable(parent.context, parent, false)
        .let {
            RewardsActivityHeaderUiImpl(it) as RewardsActivityHeaderUi
        }.run {
            RewardsActivityHeaderViewHolder(this)
        }

/**
 * Returns null when no subject is passed, otherwise Unit from the click wiring.
 */
fun RewardActivityItem.bindActivityItemViewHolder(
    holder: RewardsActivityItemViewHolder,
    subject: PublishSubject<Unit>?
): Unit? =
    with(holder) {
        val item = this@bindActivityItemViewHolder

        try {
            val layout = container as ConstraintLayout

            // With no URL, any pending Picasso load for this view is cancelled so that a load
            // started for an earlier row cannot replace the default drawable.
            item.iconImageUrl?.let {
                Picasso
                    .get()
                    .load(it)
                    .backgroundImageRequestConfig(item.iconSizeDimen)
                    .into(iconIv)
            } ?: run {
                Picasso.get().cancelRequest(iconIv)
                iconIv.setImageDrawable(
                    AppCompatResources.getDrawable(layout.context, R.drawable.ic_rewards_activity_default)!!
                )
            }

            // Width and height both come from iconSizeDimen, so the icon is always square, and the
            // params are set again so the new size is applied.
            val iconParams = iconIv.layoutParams as ConstraintLayout.LayoutParams
            iconParams.apply {
                width = layout.context.dimen(item.iconSizeDimen)
                height = layout.context.dimen(item.iconSizeDimen)
            }
            iconIv.layoutParams = iconParams

            // The cast requires the row's root view to be a direct child of a RecyclerView.
            val containerParams = layout.layoutParams as RecyclerView.LayoutParams
            containerParams.apply {
                height = layout.context.dimen(item.containerHeightDimen)
            }
            layout.layoutParams = containerParams
        } catch (e: Exception) {
            // Only production builds swallow the failure; other builds rethrow it
            if ("production" != "production") {
                throw e
            }
            logNonFatalException(e)
        }

        // A null field leaves whatever text the view already shows.
        item.title?.let { titleTv.text = it }
        item.subtitle?.let { subtitleTv.text = it }
        item.balanceText?.let { rewardsAmountTv.text = it }

        // Taps are throttled and then emitted as Unit on the subject, and the subscription is
        // stored in the holder's clicksDisposable.
        subject?.let { clicks ->
            container
                .throttleClicks()
                .subscribe {
                    clicks.onNext(Unit)
                }.let {
                    clicksDisposable = it
                }
        }
    }

fun RewardActivityHeader.bindActivityHeaderViewHolder(
    holder: RewardsActivityHeaderViewHolder
) {
    try {
        // The cast's result is unused; if the container is not a ConstraintLayout, control jumps
        // to the catch and the header text is not set.
        holder.container as ConstraintLayout
        value?.let { holder.headerTv.text = it }
    } catch (e: Exception) {
        // Only production builds swallow the failure; other builds rethrow it
        if ("production" != "production") {
            throw e
        }
        logNonFatalException(e)
    }
}
