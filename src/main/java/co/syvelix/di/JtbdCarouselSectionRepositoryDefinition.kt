/*
 * Produces a ContentfulRepository whose items are CarouselSection values holding JTBDCarouselTile
 * entries, tied to the JTBD_CAROUSEL_SECTION content model type; each call builds a new
 * repository, and the Koin parameter list goes unused.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object JtbdCarouselSectionRepositoryDefinition : (ParameterList) -> ContentfulRepository<CarouselSection<JTBDCarouselTile>> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<CarouselSection<JTBDCarouselTile>>(ContentModelType.JTBD_CAROUSEL_SECTION)
}
