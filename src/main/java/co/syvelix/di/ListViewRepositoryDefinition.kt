/*
 * Produces a ContentfulRepository of ListViewTile items tied to the LIST_VIEW content model type;
 * each call builds a new repository and ignores the parameter list.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object ListViewRepositoryDefinition : (ParameterList) -> ContentfulRepository<ListViewTile> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<ListViewTile>(ContentModelType.LIST_VIEW)
}
