/*
 * For any visible-region query result, success or error alike, hides the search-area button, stops
 * its loader only once the hide has finished, and clears the deep-link options so later results no
 * longer apply the deep-linked category.
 */
package co.syvelix.view.map

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Merchant
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import io.reactivex.functions.Consumer

class MerchantVisibleRegionQueryConsumer(private val activity: MapActivity) : Consumer<ApiResult<List<Pair<Merchant, Merchant.Branch>>>> {
  override fun accept(result: ApiResult<List<Pair<Merchant, Merchant.Branch>>>) {
    with(activity) {
      searchAreaBtn.hide(object : ExtendedFloatingActionButton.OnChangedListener() {
        override fun onHidden(extendedFab: ExtendedFloatingActionButton) {
          toggleSearchBtnLoader(false)
        }
      })
      mapViewModel.mapDeeplinkOptions = null
    }
  }
}
