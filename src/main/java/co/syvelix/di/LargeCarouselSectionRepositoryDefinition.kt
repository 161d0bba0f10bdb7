/*
 * Produces a ContentfulRepository whose items are CarouselSection values holding LargeCarouselTile
 * entries, tied to the LARGE_CAROUSEL_SECTION content model type; each call builds a new
 * repository, and the Koin parameter list goes unused.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object LargeCarouselSectionRepositoryDefinition : (ParameterList) -> ContentfulRepository<CarouselSection<LargeCarouselTile>> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<CarouselSection<LargeCarouselTile>>(ContentModelType.LARGE_CAROUSEL_SECTION)
}
