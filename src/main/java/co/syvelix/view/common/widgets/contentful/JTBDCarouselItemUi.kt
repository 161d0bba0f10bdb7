/*
 * Carousel item UI for JTBD tiles that adds a title text view to the base carousel item.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView

import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.view.shop.home.explore.CarouselItemUi

interface JTBDCarouselItemUi: CarouselItemUi<JTBDCarouselTile> {
    val titleTv: TextView
}
