/*
 * Extends the generic carousel item UI for top stores tiles, also exposing the card and title
 * views to callers.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.view.shop.home.explore.CarouselItemUi
import com.google.android.material.card.MaterialCardView

interface TopStoresCarouselItemUi : CarouselItemUi<TopStoresCarouselTile> {
    var cardView: MaterialCardView
    var titleTv: TextView
}
