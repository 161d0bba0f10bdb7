/*
 * Produces a ContentfulRepository whose items are CarouselSection values holding
 * ShopItemCarouselTile entries, tied to the SHOPS_CAROUSEL_SECTION content model type; each call
 * builds a new repository, and the Koin parameter list goes unused.
 */
package co.syvelix.di

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.data.repository.ContentfulRepository
import org.koin.core.parameter.ParameterList

internal object ShopsCarouselSectionRepositoryDefinition : (ParameterList) -> ContentfulRepository<CarouselSection<ShopItemCarouselTile>> {
    override fun invoke(parameters: ParameterList) =
        ContentfulRepository<CarouselSection<ShopItemCarouselTile>>(ContentModelType.SHOPS_CAROUSEL_SECTION)
}
