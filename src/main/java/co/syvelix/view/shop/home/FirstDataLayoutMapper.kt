/*
 * Maps each list view holder to the Unit stream that firstDataLayout() returns for its inner
 * listItemRV, a shape that suits flatMap-style operators.
 */
package co.syvelix.view.shop.home

import co.syvelix.util.firstDataLayout
import co.syvelix.view.common.widgets.contentful.ListViewViewHolder

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object FirstDataLayoutMapper : Function<ListViewViewHolder, ObservableSource<out Unit>> {
	override fun apply(vh: ListViewViewHolder): ObservableSource<out Unit> =
		vh.listItemRV.firstDataLayout()
}
