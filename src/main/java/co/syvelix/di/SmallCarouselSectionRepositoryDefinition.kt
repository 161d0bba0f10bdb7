/*
 * Produces a ContentfulRepository whose items are CarouselSection values holding SmallCarouselTile
 * entries, tied to the SMALL_CAROUSEL_SECTION content model type; each call builds a new
 * repository, and the Koin parameter list goes unused.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.SmallCarouselTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object SmallCarouselSectionRepositoryDefinition : (ParameterList) -> ContentfulRepository<CarouselSection<SmallCarouselTile>> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<CarouselSection<SmallCarouselTile>>(ContentModelType.SMALL_CAROUSEL_SECTION)
}
