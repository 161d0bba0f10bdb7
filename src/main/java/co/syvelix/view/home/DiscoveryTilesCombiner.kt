/*
 * Combines a triple of tile fetch results with a visibility result into one sorted tile list. When
 * the feed must be hidden, it returns an ApiError instead.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile
import io.reactivex.functions.BiFunction

/** Special [BiFunction] to combine three discovery tile results with the feed visibility state */
class DiscoveryTilesCombiner<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
    /**
     * Both casts are unchecked. t1 must be a Triple of ApiResult and t2 an ApiResult<Boolean>, or
     * a ClassCastException is thrown.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(t1: T1, t2: T2): R {
        val visibility = t2 as ApiResult<Boolean>
        return (t1 as Triple<ApiResult<*>, ApiResult<*>, ApiResult<*>>).let { t ->
            val tiles = t.first
            val tiles2 = t.second
            val tiles3 = t.third
            when (visibility) {
                is ApiSuccess -> when (visibility.data) {
                    // Failed fetches are dropped without failing the whole feed. For example,
                    // successes with 3 and 2 tiles plus one error give 5 tiles. Marketing tiles
                    // are then removed and the rest sorted by TileOrderComparator.
                    true -> listOf(tiles, tiles2, tiles3).asSequence().filter(ApiSuccessFilter)
                        .map(SuccessTilesExtractor)
                        .flatten()
                        .toList()
                        .filterNot { it.isMarketing }
                        .sortedWith(TileOrderComparator())
                        .let { sortedTiles -> ApiSuccess(sortedTiles) as R }
                    else -> IllegalStateException("not showing discover feed due to locked account")
                        .let { error -> ApiError<Any>(error) as R }
                }
                else -> IllegalStateException("not showing discover feed due to wallet API overview error")
                    .let { error -> ApiError<Any>(error) as R }
            }
        }
    }
}
