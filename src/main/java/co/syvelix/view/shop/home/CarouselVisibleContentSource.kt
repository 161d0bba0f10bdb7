/*
 * Turns a trigger into a stream of the content items visible in a carousel RecyclerView, taking
 * the items dataVisibleIn returns for that view and emitting each as a ContentModel.
 */
package co.syvelix.view.shop.home

import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.util.dataVisibleIn
import co.syvelix.view.shop.home.explore.AbstractCarouselAdapter
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.toObservable

internal class CarouselVisibleContentSource(private val recyclerView: RecyclerView) :
  Function<Unit, ObservableSource<out ContentModel>> {
  /**
   * The adapter is cast unchecked, so a RecyclerView holding any other adapter type throws here.
   */
  override fun apply(it: Unit) =
    dataVisibleIn(
      (recyclerView.adapter as AbstractCarouselAdapter<*, *>).carouselItems,
      recyclerView
    ).toObservable()
      .cast(ContentModel::class.java)
}
