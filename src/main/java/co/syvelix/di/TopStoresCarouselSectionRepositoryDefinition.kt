/*
 * Produces a ContentfulRepository whose items are CarouselSection values holding
 * TopStoresCarouselTile entries, tied to the TOP_STORES_CAROUSEL_SECTION content model type; each
 * call builds a new repository, and the Koin parameter list goes unused.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object TopStoresCarouselSectionRepositoryDefinition : (ParameterList) -> ContentfulRepository<CarouselSection<TopStoresCarouselTile>> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<CarouselSection<TopStoresCarouselTile>>(ContentModelType.TOP_STORES_CAROUSEL_SECTION)
}
