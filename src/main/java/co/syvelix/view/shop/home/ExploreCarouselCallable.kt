/*
 * Builds, on demand, the stream of visible content for the carousel at one position of the explore
 * list. It finds that position's CarouselSectionViewHolder, waits for its inner RecyclerView's
 * first data layout, then flatMaps through CarouselVisibleContentSource.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.util.firstDataLayout
import co.syvelix.util.logNonFatalException
import co.syvelix.view.common.widgets.contentful.CarouselSectionViewHolder
import co.syvelix.view.shop.home.explore.ShopsItemAdapter
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.Callable
import kotlin.TypeCastException

internal class ExploreCarouselCallable(
  private val position: Int,
  private val adapter: ShopsItemAdapter,
  private val outer: ExploreVisibleTilesMapper
) : Callable<ObservableSource<out ContentModel>> {
  override fun call() = try {
    (outer.fragment.exploreRV.findViewHolderForAdapterPosition(
      position
    ) as CarouselSectionViewHolder)
      .carouselRV.run {
        firstDataLayout(this)
          .flatMap(
            CarouselVisibleContentSource(
              this
            )
          )
      }
  } catch (e: Exception) {
    // A missing holder or a holder of another type makes the cast fail, so those errors are not
    // logged. Every exception still ends in an error stream.
    if (e !is TypeCastException && e !is ClassCastException && e !is NullPointerException) e.logNonFatalException()
    Observable.error<ContentModel>(e)
  }
}
