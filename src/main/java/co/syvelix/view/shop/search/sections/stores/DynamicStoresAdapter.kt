/*
 * Binds a list of search results into carousel item views. Each item's first image URL is loaded
 * by Picasso into the view holder itself, which acts as the Picasso Target and puts the bitmap
 * into the icon view. Every item gets its label, while only ZIP_MERCHANT items show the highlight
 * icon and a fixed-size icon card. Throttled clicks are mapped to a new SearchItemResult and
 * pushed to the shared subject. Recycling disposes the click subscription, cancels the pending
 * image request and clears drawables, so a reused holder does not show an earlier item's image or
 * emit its clicks.
 */
package co.syvelix.view.shop.search.sections.stores

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.pojo.search.SearchItemResultType
import co.syvelix.util.logNonFatalException
import co.syvelix.util.optimizedConfig
import co.syvelix.util.throttleClicks
import co.syvelix.view.shop.search.adapter.SearchResultClickableViewHolder

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dimen
import org.koin.standalone.KoinComponent

class DynamicStoresAdapter(
        private val itemClickSubject: PublishSubject<in SearchItemResult>
) : RecyclerView.Adapter<DynamicStoresAdapter.DynamicStoreItemViewHolder>(), KoinComponent {

    /**
     * Assigning a new list rebinds every item through notifyDataSetChanged, with no diffing.
     */
    var carouselItems: List<SearchItemResult> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicStoreItemViewHolder {
        val ankoContext = AnkoContext.createReusable(parent.context, parent, false)
        val itemUi = DynamicStoresCarouselItemUiImpl(ankoContext)
        return DynamicStoreItemViewHolder(itemUi.container, itemUi)
    }

    override fun getItemCount() = carouselItems.size

    override fun onBindViewHolder(holder: DynamicStoreItemViewHolder, position: Int) {
        val carouselItem = carouselItems[position]

        // Background image
        try {
            // Only the first URL is used, and a null or empty image list skips loading entirely.
            carouselItem.image?.firstOrNull()?.let { imageUrl ->
                with(holder) {
                    // The with(holder) scope is what brings the holder's
                    // backgroundImageRequestConfig extension into reach here.
                    Picasso.get().load(imageUrl).backgroundImageRequestConfig().into(holder)
                }
            }
        } catch (e: Exception) {
            // Non-production flavors rethrow so load errors surface, while production only logs
            // them.
            if (BuildConfig.FLAVOR != "production") throw e
            logNonFatalException(e)
        }

        // Label
        holder.labelTv.text = carouselItem.label

        // Highlight
        if (carouselItem.type == SearchItemResultType.ZIP_MERCHANT) {
            holder.itemHighlightIcon.visibility = View.VISIBLE
            holder.itemHighlightIcon.alpha = 1f
            // Restores the sizes captured when the holder was created, because the other branch
            // overwrites the same reused LayoutParams with MATCH_PARENT.
            holder.iconViewHolder.layoutParams.apply {
                height = holder.iconHolderHeight
                width = holder.iconHolderWidth
            }
        } else {
            // The icon is hidden by alpha only, so it stays laid out and its visibility is left as
            // it was.
            holder.itemHighlightIcon.alpha = 0f
            holder.iconViewHolder.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // Clicks
        holder.clicksDisposable = holder.container.throttleClicks()
                .map { SearchItemResult(carouselItem.label, carouselItem.value, carouselItem.type) }
                .subscribe(itemClickSubject::onNext)
    }

    override fun onViewRecycled(holder: DynamicStoreItemViewHolder) {
        holder.clicksDisposable.dispose()
        holder.container.backgroundDrawable = null
        // Cancelling stops a late load for the previous item from landing in the reused holder's
        // icon.
        Picasso.get().cancelRequest(holder)
        holder.iconIv.setImageDrawable(null)
        super.onViewRecycled(holder)
    }

    class DynamicStoreItemViewHolder(
            itemView: View,
            itemUi: DynamicStoresCarouselItemUi
    ) : SearchResultClickableViewHolder(itemView), Target, DynamicStoresCarouselItemUi by itemUi {

        /**
         * Starts as an already-disposed Disposable, so onViewRecycled can call dispose() before
         * any bind.
         */
        var clicksDisposable: Disposable = Disposables.disposed()

        /**
         * Read once from the inflated layout, before any bind changes these params.
         */
        val iconHolderWidth = iconViewHolder.layoutParams.width

        val iconHolderHeight = iconViewHolder.layoutParams.height

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) { }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            // A null bitmap clears the icon.
            iconIv.setImageDrawable(bitmap?.let { BitmapDrawable(itemView.context.resources, it) })
        }

        /**
         * Sizes the request to a square whose sides both equal topStoresItemLength.
         */
        fun RequestCreator.backgroundImageRequestConfig(): RequestCreator =
                optimizedConfig(
                        itemView.context.dimen(R.dimen.topStoresItemLength),
                        itemView.context.dimen(R.dimen.topStoresItemLength)
                )
    }
}
