/*
 * Unwraps the tile list from a result. An ApiError throws ClassCastException, so callers filter
 * with ApiSuccessFilter first, as DiscoveryTilesCombiner does.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile

@Suppress("UNCHECKED_CAST")
/** [ApiSuccess] data extractor */
object SuccessTilesExtractor : (ApiResult<*>) -> List<DiscoveryTile> {
    override fun invoke(result: ApiResult<*>): List<DiscoveryTile> =
        (result as ApiSuccess<List<DiscoveryTile>>).data
}
