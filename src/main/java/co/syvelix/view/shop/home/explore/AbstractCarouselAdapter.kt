/*
 * Shows carousel tiles sorted by their order and loads each tile's optional image through Picasso,
 * using the view holder itself as the load target. onBindViewHolder sets up the image, calls
 * bindContent, and sends the tile to clickSubject on throttled container clicks. Each time a
 * holder's view is attached to the window, its tile goes to itemAttachSubject. onViewRecycled
 * undoes a bind: it cancels the holder's Picasso request, clears the image background, and
 * disposes the click subscription.
 */
package co.syvelix.view.shop.home.explore

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.BuildConfig
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttle

import com.jakewharton.rxbinding3.view.clicks
import com.squareup.picasso.Picasso

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.backgroundDrawable

abstract class AbstractCarouselAdapter<T : CarouselTile, VH : AbstractCarouselViewHolder<T, out CarouselItemUi<T>>>
    constructor(
            private val clickSubject: PublishSubject<in T>,
            private val itemAttachSubject: PublishSubject<in T>) : RecyclerView.Adapter<VH>() {

    /**
     * Setting the list sorts it by order, so tiles with order 3, 1, 2 appear as 1, 2, 3, and then
     * redraws every row.
     */
    var carouselItems: List<T> = emptyList()
        set(value) {
            field = value.sortedBy { it.order }
            notifyDataSetChanged()
        }

    /**
     * Set once any bound tile has an image URL and never reset, so it applies to all holders
     * afterwards.
     */
    private var usesImage: Boolean = false

    init {
        // The stable ids are each tile's adapterId, returned by getItemId.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = carouselItems.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val tile = carouselItems[position]

        try {
            holder.container.apply {
                tile.imageURL?.let { imageUrl ->
                    usesImage = true
                    // An error colour is only added when the tile has both an image URL and a
                    // background colour.
                    Picasso.get().load(imageUrl).let { requestCreator ->
                        tile.backgroundColor?.let {
                            val placeHolderColor = try {
                                Color.parseColor(it)
                            } catch (colorException: IllegalArgumentException) {
                                if (BuildConfig.CURRENT_ENV != "production") throw colorException
                                logNonFatalException(colorException)
                                null
                            }
                            // The colour only shows if the image load fails; a colour string
                            // A colour that parseColor rejects is logged in production, and no error colour is set.
                            placeHolderColor?.let { color -> requestCreator.error(ColorDrawable(color)) }
                        }
                        // with(holder) is needed because backgroundImageRequestConfig is an
                        // extension declared inside the view holder.
                        with(holder) { requestCreator.backgroundImageRequestConfig().into(holder) }
                    }
                }

                holder.bindContent(item = tile)
                // Each bind replaces the previous subscription, and each throttled click emits
                // this bind's tile.
                holder.clicksDisposable = holder.container.clicks()
                        .throttle()
                        .map { tile }
                        .subscribe(clickSubject::onNext)
            }

        } catch (exception: Exception) {
            // Fail loudly outside production builds, only log in production.
            if (BuildConfig.CURRENT_ENV != "production") {
                throw exception
            } else {
                logNonFatalException(exception)
            }
        }
    }

    override fun onViewRecycled(holder: VH) {
        Picasso.get().cancelRequest(holder)
        if (usesImage) {
            holder.imageIv.backgroundDrawable = null
        }
        holder.clicksDisposable.dispose()
    }

    override fun onViewAttachedToWindow(holder: VH) {
        // Looks up the tile by the holder's current adapter position each time the view is
        // attached.
        itemAttachSubject.onNext(carouselItems[holder.adapterPosition])
    }

    override fun getItemId(position: Int): Long {
        return carouselItems[position].adapterId
    }
}
