/*
 * Fits the retryWhen handler shape. Whatever errors arrive, it returns the explore RecyclerView's
 * layout-change events, so each layout change can cause a resubscription.
 */
package co.syvelix.view.shop.home

import co.syvelix.view.shop.home.explore.ShopsItemAdapter
import com.jakewharton.rxbinding3.view.layoutChanges
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ExploreLayoutChangeTrigger(
  private val adapter: ShopsItemAdapter,
  private val outer: ExploreVisibleTilesMapper
) :
  Function<Observable<Throwable>, ObservableSource<*>> {

  override fun apply(it: Observable<Throwable>) =
    outer.fragment.exploreRV.layoutChanges()
}
