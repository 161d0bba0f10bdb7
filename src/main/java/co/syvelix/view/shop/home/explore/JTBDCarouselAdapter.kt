/*
 * Specialises AbstractCarouselAdapter for JTBDCarouselTile by passing the click and attach
 * subjects up to the base class. It creates one JTBDCarouselItemUiImpl per cell and wraps it in a
 * holder that exposes the UI's members through delegation. The holder sizes its Picasso requests
 * to the job item image dimensions and passes binding on to the UI.
 */
package co.syvelix.view.shop.home.explore

import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.util.ZipLogger
import co.syvelix.util.optimizedConfig
import co.syvelix.view.common.widgets.contentful.JTBDCarouselItemUi
import co.syvelix.view.common.widgets.contentful.JTBDCarouselItemUiImpl

import com.squareup.picasso.RequestCreator

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen

class JTBDCarouselAdapter(clickSubject: PublishSubject<in CarouselTile>,
                          itemAttachSubject: PublishSubject<in CarouselTile>) :
    AbstractCarouselAdapter<JTBDCarouselTile, JTBDCarouselAdapter.JTBDCarouselViewHolder>
        (clickSubject, itemAttachSubject), ZipLogger {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JTBDCarouselViewHolder {
        // attachToParent is false so that the RecyclerView can attach the view itself.
        val ui = JTBDCarouselItemUiImpl(AnkoContext.createReusable(parent.context, parent, false))
        return JTBDCarouselViewHolder(ui)
    }

    class JTBDCarouselViewHolder(private val ui: JTBDCarouselItemUi) :
            AbstractCarouselViewHolder<JTBDCarouselTile, JTBDCarouselItemUi>(ui),
            JTBDCarouselItemUi by ui {

        /**
         * Inside this extension the receiver is the Picasso request, so
         * this@JTBDCarouselViewHolder is needed to reach the holder's itemView.
         */
        override fun RequestCreator.backgroundImageRequestConfig(): RequestCreator {
            val itemView = this@JTBDCarouselViewHolder.itemView

            // dimen resolves both resources to pixel sizes, giving the width and height that
            // optimizedConfig targets.
            return optimizedConfig(
                    itemView.context.dimen(R.dimen.exploreJobsItemImageWidth),
                    itemView.context.dimen(R.dimen.exploreJobsItemImageHeight))
        }

        override fun bindContent(item: JTBDCarouselTile) {
            // Passes the tile on to the UI object this holder was built around.
            ui.bindContent(item)
        }
    }
}
