/*
 * Supplies item views for the large carousel. onCreateViewHolder builds a LargeCarouselItemUiImpl
 * through a reusable AnkoContext and wraps it in LargeCarouselViewHolder, which delegates the
 * LargeCarouselItemUi interface to that UI object. The holder changes only how Picasso background
 * requests are configured. The click and attach subjects go straight to AbstractCarouselAdapter.
 */
package co.syvelix.view.shop.home.explore

import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.util.optimizedConfig
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.contentful.LargeCarouselItemUi
import co.syvelix.view.common.widgets.contentful.LargeCarouselItemUiImpl

import com.squareup.picasso.RequestCreator

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen

class LargeCarouselAdapter(clickSubject: PublishSubject<in CarouselTile>, itemAttachSubject: PublishSubject<in CarouselTile>) :
        AbstractCarouselAdapter<LargeCarouselTile, LargeCarouselAdapter.LargeCarouselViewHolder>(clickSubject, itemAttachSubject), ZipLogger {
    class LargeCarouselViewHolder(ui: LargeCarouselItemUi) : AbstractCarouselViewHolder<LargeCarouselTile, LargeCarouselItemUi>(ui),
            LargeCarouselItemUi by ui {
        /**
         * Sizes the image request to the exploreLargeCarouselWidth by exploreLargeCarouselHeight
         * dimensions, read from the item view's context on every call.
         */
        override fun RequestCreator.backgroundImageRequestConfig(): RequestCreator =
                optimizedConfig(itemView.context.dimen(R.dimen.exploreLargeCarouselWidth), itemView.context.dimen(R.dimen.exploreLargeCarouselHeight))
    }

    /**
     * Passing false leaves attaching the view to RecyclerView. The cast to the interface makes the
     * value match the LargeCarouselViewHolder constructor reference.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LargeCarouselViewHolder =
            (LargeCarouselItemUiImpl(AnkoContext.createReusable(parent.context, parent, false)) as LargeCarouselItemUi).let(::LargeCarouselViewHolder)
}
