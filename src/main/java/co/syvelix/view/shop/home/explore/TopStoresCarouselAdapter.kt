/*
 * Supplies item views for the top stores carousel. onCreateViewHolder builds a
 * TopStoresCarouselItemUiImpl on a reusable AnkoContext and wraps it in
 * TopStoresCarouselViewHolder, which delegates TopStoresCarouselItemUi to that UI. The holder only
 * adjusts the Picasso background request, and the click and attach subjects pass unchanged to
 * AbstractCarouselAdapter.
 */
package co.syvelix.view.shop.home.explore

import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.util.optimizedConfig
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.contentful.TopStoresCarouselItemUi
import co.syvelix.view.common.widgets.contentful.TopStoresCarouselItemUiImpl

import com.squareup.picasso.RequestCreator

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen

class TopStoresCarouselAdapter(clickSubject: PublishSubject<in CarouselTile>, itemAttachSubject: PublishSubject<in CarouselTile>) :
        AbstractCarouselAdapter<TopStoresCarouselTile, TopStoresCarouselAdapter.TopStoresCarouselViewHolder>(clickSubject, itemAttachSubject), ZipLogger {
    class TopStoresCarouselViewHolder(ui: TopStoresCarouselItemUi) : AbstractCarouselViewHolder<TopStoresCarouselTile, TopStoresCarouselItemUi>(ui),
            TopStoresCarouselItemUi by ui {
        /**
         * Uses topStoresItemLength for both width and height and keeps the remaining
         * optimizedConfig arguments at their defaults. The shops carousel uses the same size but
         * explicitly sets centerCrop to false.
         */
        override fun RequestCreator.backgroundImageRequestConfig(): RequestCreator = optimizedConfig(
                itemView.context.dimen(R.dimen.topStoresItemLength),
                itemView.context.dimen(R.dimen.topStoresItemLength))
    }

    /**
     * False leaves attaching the view to RecyclerView. The interface cast fits the
     * TopStoresCarouselViewHolder constructor reference.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopStoresCarouselViewHolder =
            (TopStoresCarouselItemUiImpl(AnkoContext.createReusable(parent.context, parent, false)) as TopStoresCarouselItemUi).let(::TopStoresCarouselViewHolder)
}
