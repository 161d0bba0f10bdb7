/*
 * Binds a list of deal card models to Anko-built rows. Assigning deals, directly or through
 * submitData, redraws the whole list. Each bind shows or hides the optional fields by whether
 * their text is present. It also forwards copy button taps as the deal's code string into the
 * shared copiedEvent subject, which the adapter's owner observes.
 */
package co.syvelix.view.shop.deals

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.logNonFatalException
import co.syvelix.util.santizeHtml
import co.syvelix.util.throttleClicks
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose
import io.reactivex.subjects.PublishSubject
import kotlin.properties.Delegates.observable
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class DealsItemAdapter(private val copiedEvent: PublishSubject<String>) :
    RecyclerView.Adapter<DealsItemViewHolder>(), KoinComponent {

    /**
     * Every assignment triggers a full notifyDataSetChanged, even when the same list is assigned
     * again.
     */
    var deals: List<DealsCardModel> by observable(emptyList()) { _, _, _ ->
        notifyDataSetChanged()
    }

    init {
        // Must match getItemId, which uses the position itself as the id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealsItemViewHolder {
        // The parent is given for layout params, but attach is false because RecyclerView attaches
        // the row itself.
        val ui = DealsItemUiImpl(AnkoContext.createReusable(parent.context, parent, false))
        return DealsItemViewHolder(ui.container, ui)
    }

    override fun getItemCount(): Int = deals.size

    override fun onBindViewHolder(holder: DealsItemViewHolder, position: Int) {
        deals[position].let { shopModel ->
            try {
                with(shopModel.title) {
                    takeIf { !isNullOrEmpty() }?.let(holder.titleTv::setText)
                }
                // Recycled holders may have been hidden by an earlier bind, so visibility is reset
                // before the check; for example, a null subtitle ends as GONE.
                holder.subtitleTv.visibility = View.VISIBLE
                with(shopModel.subtitle) {
                    takeIf { !isNullOrEmpty() }
                        ?.let { it.santizeHtml().let(holder.subtitleTv::setText) }
                        ?: run { holder.subtitleTv.visibility = View.GONE }
                }
                holder.codeTv.visibility = View.VISIBLE
                with(shopModel.code) {
                    takeIf { !isNullOrEmpty() }?.let(holder.codeTv::setText) ?: run {
                        holder.codeTv.visibility = View.GONE
                    }
                }

                // Has to run after the code block, since it copies the visibility that block just
                // chose.
                holder.codeCopyBtn.isVisible = holder.codeTv.isVisible

                holder.endDateTv.visibility = View.VISIBLE
                with(shopModel.date) {
                    // The date is placed into the expiry string resource rather than shown raw.
                    takeIf { !isNullOrEmpty() }?.let { date ->
                        holder.endDateTv.text = holder.endDateTv.context.getString(
                            R.string.deals_card_copy_expire_date,
                            date
                        )
                    } ?: run { holder.endDateTv.visibility = View.GONE }
                }
                holder.termsAndConditionsTv.visibility = View.VISIBLE
                with(shopModel.termsAndConditions) {
                    takeIf { !isNullOrEmpty() }?.let(holder.termsAndConditionsTv::setText)
                        ?: run { holder.termsAndConditionsTv.visibility = View.GONE }
                }

                // Each click emits this item's code into copiedEvent; the subscription ends at the
                // next bind or on the first detach of the row view.
                holder.clicksDisposable.dispose()
                // With a null code, the old subscription is already disposed and no new one is
                // made, so taps emit nothing.
                shopModel.code?.let { code ->
                    holder.clicksDisposable = holder.codeCopyBtn
                        .throttleClicks()
                        .map { code }
                        .`as`(
                            AutoDispose.autoDisposable(
                                holder.container.detaches().take(1).ignoreElements()
                            )
                        )
                        .subscribe(copiedEvent::onNext)
                }
            } catch (ex: Exception) {
                if ("production" != "production") {
                    throw ex
                }
                // Any exception stops the rest of this bind and is logged as non-fatal instead of
                // crashing the list.
                ex.logNonFatalException()
            }
        }
    }

    fun submitData(data: List<DealsCardModel>) {
        this.deals = data
    }

    override fun getItemId(position: Int): Long = position.toLong()
}
