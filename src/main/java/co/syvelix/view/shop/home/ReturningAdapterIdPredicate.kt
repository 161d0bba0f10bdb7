/*
 * Tests whether a view holder shows the shop item whose adapterId equals returningId. It looks the
 * item up in the fragment's adapter by the holder's adapter position.
 */
package co.syvelix.view.shop.home

import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.contentful.ContentModel
import io.reactivex.functions.Predicate

internal class ReturningAdapterIdPredicate(
  private val returningId: Long,
  private val fragment: ShopHomeFragment
) : Predicate<RecyclerView.ViewHolder> {

  override fun test(it: RecyclerView.ViewHolder) =
    (fragment.adapter!!.shopItems[it.adapterPosition] as ContentModel).adapterId == returningId
}
