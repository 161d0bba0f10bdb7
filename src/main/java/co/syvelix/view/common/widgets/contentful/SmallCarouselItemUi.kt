/*
 * Ties the small carousel tile model to the shared carousel item UI contract.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.data.model.service.contentful.explore.SmallCarouselTile
import co.syvelix.view.shop.home.explore.CarouselItemUi

interface SmallCarouselItemUi : CarouselItemUi<SmallCarouselTile>
