/*
 * Produces a ContentfulRepository of GridViewTile items tied to the GRID_VIEW content model type;
 * each call builds a new repository and ignores the parameter list.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object GridViewRepositoryDefinition : (ParameterList) -> ContentfulRepository<GridViewTile> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<GridViewTile>(ContentModelType.GRID_VIEW)
}
