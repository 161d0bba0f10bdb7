/*
 * Produces a ContentfulRepository of LargeExternalTile items tied to the LARGE_EXTERNAL_TILE
 * content model type; each call builds a new repository and ignores the Koin parameters.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object LargeExternalTileRepositoryDefinition : (ParameterList) -> ContentfulRepository<LargeExternalTile> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<LargeExternalTile>(ContentModelType.LARGE_EXTERNAL_TILE)
}
