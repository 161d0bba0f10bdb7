/*
 * Produces a ContentfulRepository of ContentfulCategory items bound to the CATEGORY content model
 * type, building a new one on each call and ignoring the Koin parameters.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object CategoryRepositoryDefinition : (ParameterList) -> ContentfulRepository<ContentfulCategory> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<ContentfulCategory>(ContentModelType.CATEGORY)
}
