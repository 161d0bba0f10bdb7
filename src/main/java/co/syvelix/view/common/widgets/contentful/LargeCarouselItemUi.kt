/*
 * Extends the carousel item contract for large tiles with a title and a subtitle text view.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView

import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.view.shop.home.explore.CarouselItemUi

interface LargeCarouselItemUi : CarouselItemUi<LargeCarouselTile> {

    val titleTV: TextView

    val subTitleTV: TextView
}
