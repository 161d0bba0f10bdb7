/*
 * An Rx mapper that replaces each explore tile with its id string.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.contentful.explore.ExploreTile
import io.reactivex.functions.Function

private object DashboardExploreTileIdMapper : Function<ExploreTile, String> {
    override fun apply(it: ExploreTile) = it.id
}
