/*
 * Supplies item views for the small carousel. onCreateViewHolder builds a SmallCarouselItemUiImpl
 * through a reusable AnkoContext and wraps it in SmallCarouselViewHolder, which delegates
 * SmallCarouselItemUi to that UI. Only the Picasso background request setup is specific to this
 * holder, and both subjects go directly to AbstractCarouselAdapter.
 */
package co.syvelix.view.shop.home.explore

import android.view.Gravity
import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.SmallCarouselTile
import co.syvelix.util.optimizedConfig
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.contentful.SmallCarouselItemUi
import co.syvelix.view.common.widgets.contentful.SmallCarouselItemUiImpl

import com.squareup.picasso.RequestCreator

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen

class SmallCarouselAdapter(clickSubject: PublishSubject<in CarouselTile>, itemAttachSubject: PublishSubject<in CarouselTile>) :
        AbstractCarouselAdapter<SmallCarouselTile, SmallCarouselAdapter.SmallCarouselViewHolder>(clickSubject, itemAttachSubject), ZipLogger {
    class SmallCarouselViewHolder(ui: SmallCarouselItemUi) : AbstractCarouselViewHolder<SmallCarouselTile, SmallCarouselItemUi>(ui),
            SmallCarouselItemUi by ui {
        /**
         * Requests a square image with exploreSmallCarouselSideLength for both sides. It also
         * passes true and Gravity.START as the further positional arguments of optimizedConfig,
         * where the other carousel adapters rely on defaults or name the argument.
         */
        override fun RequestCreator.backgroundImageRequestConfig(): RequestCreator = optimizedConfig(
                itemView.context.dimen(R.dimen.exploreSmallCarouselSideLength),
                itemView.context.dimen(R.dimen.exploreSmallCarouselSideLength), true, Gravity.START)
    }

    /**
     * False leaves attaching the view to RecyclerView. The interface cast matches the
     * SmallCarouselViewHolder constructor reference.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallCarouselViewHolder =
            (SmallCarouselItemUiImpl(AnkoContext.createReusable(parent.context, parent, false)) as SmallCarouselItemUi).let(::SmallCarouselViewHolder)
}
