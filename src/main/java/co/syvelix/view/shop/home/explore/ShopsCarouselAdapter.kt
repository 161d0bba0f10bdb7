/*
 * Supplies item views for the shops carousel. onCreateViewHolder builds a ShopsCarouselItemUIImpl
 * on a reusable AnkoContext and wraps it in ShopsCarouselViewHolder, which delegates
 * ShopsCarouselItemUI to that UI. The click and attach subjects are handed unchanged to
 * AbstractCarouselAdapter.
 */
package co.syvelix.view.shop.home.explore

import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.util.optimizedConfig
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.contentful.ShopsCarouselItemUI
import co.syvelix.view.common.widgets.contentful.ShopsCarouselItemUIImpl

import com.squareup.picasso.RequestCreator

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen

internal class ShopsCarouselAdapter(clickSubject: PublishSubject<in CarouselTile>, itemAttachSubject: PublishSubject<in CarouselTile>) :
        AbstractCarouselAdapter<ShopItemCarouselTile, ShopsCarouselAdapter.ShopsCarouselViewHolder>(clickSubject, itemAttachSubject), ZipLogger {
    class ShopsCarouselViewHolder(ui: ShopsCarouselItemUI) : AbstractCarouselViewHolder<ShopItemCarouselTile, ShopsCarouselItemUI>(ui),
            ShopsCarouselItemUI by ui {
        /**
         * Requests a square image with topStoresItemLength for both sides, the same size
         * TopStoresCarouselAdapter uses. Here centerCrop is explicitly false, while that adapter
         * keeps optimizedConfig's default.
         */
        override fun RequestCreator.backgroundImageRequestConfig(): RequestCreator = optimizedConfig(
                itemView.context.dimen(R.dimen.topStoresItemLength),
                itemView.context.dimen(R.dimen.topStoresItemLength),
                centerCrop = false)
    }

    /**
     * False leaves attaching the built view to RecyclerView. The interface cast fits the
     * ShopsCarouselViewHolder constructor reference.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopsCarouselViewHolder =
            (ShopsCarouselItemUIImpl(AnkoContext.createReusable(parent.context, parent, false)) as ShopsCarouselItemUI).let(::ShopsCarouselViewHolder)
}
