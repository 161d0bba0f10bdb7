/*
 * Shows a list of benefit models as rows that are built in code with Anko. Assigning items
 * replaces the list and redraws all rows. onCreateViewHolder builds a new item UI for each holder,
 * and onBindViewHolder fills in its title, subtitle and icon. Icons load from iconUrl through
 * Picasso and fall back to the drawable resource when the URL is null, blank or fails to load.
 */
package co.syvelix.view.tapandzip.widget

import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.util.logNonFatalException
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class TapAndZipBenefitsListAdapter : RecyclerView.Adapter<TapAndZipBenefitsListViewHolder>(),
    KoinComponent {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TapAndZipBenefitsListViewHolder {
        val itemUi = TapAndZipBenefitsListItemUiImpl(AnkoContext.createReusable(parent.context, parent, false))
        return TapAndZipBenefitsListViewHolder(itemUi.container, itemUi)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TapAndZipBenefitsListViewHolder, position: Int) {
        val model: TapAndZipBenefitsItemModel = items[position]

        // An exception thrown while binding a row is caught here and passed to
        // logNonFatalException.
        try {
            with(holder) {
                titleTv.text = model.title
                subtitleTv.text = model.subtitle

                // A null or blank URL shows the local drawable. Cancelling any pending Picasso
                // request on this recycled view stops an earlier URL load from overwriting it
                // later.
                if (model.iconUrl == null || model.iconUrl.isBlank()) {
                    Picasso.get().cancelRequest(iconIv)
                    iconIv.setImageDrawable(
                        AppCompatResources.getDrawable(
                            holder.container.context,
                            model.fallbackIconRes
                        )!!
                    )
                } else {
                    Picasso.get()
                        .load(model.iconUrl)
                        .error(model.fallbackIconRes)
                        .into(holder.iconIv)
                }
            }
        } catch (e: Exception) {
            if ("production" == "production") {
                logNonFatalException(e)
            } else {
                throw e
            }
        }
    }

    /**
     * The setter reports the whole data set as changed, so every visible row rebinds on each
     * assignment.
     */
    var items: List<TapAndZipBenefitsItemModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
}
