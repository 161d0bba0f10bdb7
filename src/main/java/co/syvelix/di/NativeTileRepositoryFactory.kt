/*
 * Returns a new ContentfulRepository typed to NativeTile and fixed to the NATIVE_TILE content
 * model type on each call, with no module lookups and no use of parameters.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

object NativeTileRepositoryFactory : (ParameterList) -> ContentfulRepository<NativeTile> {
    override fun invoke(parameters: ParameterList): ContentfulRepository<NativeTile> {
        return ContentfulRepository(ContentModelType.NATIVE_TILE)
    }
}
