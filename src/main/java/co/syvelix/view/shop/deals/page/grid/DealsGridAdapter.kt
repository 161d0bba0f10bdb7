/*
 * Shows deal items in a RecyclerView grid, building each cell from DealsGridItemUiImpl and
 * wrapping it in a DealsGridItemViewHolder that delegates its view properties to that UI. Callers
 * replace the whole list through submitData, which redraws every cell. Binding loads images with
 * Picasso, fills the text fields and subscribes to throttled clicks that push the bound deal into
 * the shared subject. Recycling disposes that subscription and clears both images, so a reused
 * cell shows no old picture and stops emitting for its old deal.
 */
package co.syvelix.view.shop.deals.page.grid

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.pojo.deals.DealsItemModel
import co.syvelix.util.logNonFatalException
import co.syvelix.util.optimizedConfig
import co.syvelix.util.throttleClicks
import com.squareup.picasso.Picasso
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.koin.standalone.KoinComponent

/**
 * The subject comes from outside and receives every tapped deal; the adapter only calls onNext on
 * it and never completes it.
 */
class DealsGridAdapter(private val dealClickSubject: PublishSubject<in DealsItemModel>): RecyclerView.Adapter<DealsGridItemViewHolder>(),
                                                                                        KoinComponent {

    private var deals : List<DealsItemModel> = emptyList()
        set(deals) {
            notifyDataSetChanged()
            field = deals
        }

    /**
     * Each call builds a fresh cell layout; the false argument leaves adding the view to the
     * parent to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealsGridItemViewHolder
            = with(DealsGridItemUiImpl(AnkoContext.createReusable(parent.context, parent, false))) {
                DealsGridItemViewHolder(container, this)
            }

    override fun getItemCount(): Int = deals.size

    override fun onBindViewHolder(holder: DealsGridItemViewHolder, position: Int) {

        val deal = deals[position]

        deal.also {

            holder.apply {
                // Image loading failures are only logged on production, rethrown elsewhere
                try {
                    val picasso = Picasso.get()
                    picasso.load(deal.backgroundImageUrl)
                        .optimizedConfig(container.context.dimen(R.dimen.dealsGridItemOptimized),
                                         container.context.dimen(R.dimen.dealsGridItemOptimized))
                        .into(dealsBackgroundIv)
                    if (deal.backgroundImageUrl != null) {
                        picasso.load(deal.logoImageUrl).into(dealsLogoIv)
                    }
                } catch (e: Exception) {
                    if ("production" != "production") {
                        throw e
                    } else {
                        e.logNonFatalException()
                    }
                }
            }.apply {
                // A null field is skipped rather than cleared, so the view keeps whatever text it
                // already had.
                deal.merchantName?.also { this.placeholderTitleTv.text = it }
            }.apply {
                deal.title?.also { this.titleTv.text = it }
            }.apply {
                deal.subtitle?.also { this.subtitleTv.text = it }
            }.apply {
                // The new subscription is stored on the holder so that onViewRecycled can dispose
                // it.
                holder.clicksDisposable = holder.container.throttleClicks().subscribe {
                    dealClickSubject.onNext(deal)
                }
            }
        }
    }

    override fun onViewRecycled(holder: DealsGridItemViewHolder) {
        super.onViewRecycled(holder)

        holder.run {
            clicksDisposable.dispose()
            dealsBackgroundIv.setImageDrawable(null)
            dealsLogoIv.setImageDrawable(null)
        }
    }

    fun submitData(deals: List<DealsItemModel>) {
        this.deals = deals
    }

}
