/*
 * Produces a ContentfulRepository of MapTile items tied to the MAP_TILE content model type,
 * building a new one per call and ignoring parameters.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object MapTileRepositoryDefinition : (ParameterList) -> ContentfulRepository<MapTile> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<MapTile>(ContentModelType.MAP_TILE)
}
