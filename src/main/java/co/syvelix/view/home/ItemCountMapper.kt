/*
 * Maps a dashboard adapter to its item count, read at each call.
 */
package co.syvelix.view.home

import co.syvelix.view.home.contentful.DashboardItemAdapter
import io.reactivex.functions.Function

/** [DashboardItemAdapter.getItemCount] as a [Function] */
object ItemCountMapper : Function<DashboardItemAdapter, Int> {
    override fun apply(adapter: DashboardItemAdapter): Int = adapter.itemCount
}
