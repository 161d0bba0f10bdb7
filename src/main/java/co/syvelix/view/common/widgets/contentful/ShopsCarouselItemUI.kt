/*
 * Declares the views a shop carousel tile exposes, a mutable card view and title text view, on top
 * of the generic carousel item contract.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.TextView

import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.view.shop.home.explore.CarouselItemUi

import com.google.android.material.card.MaterialCardView

internal interface ShopsCarouselItemUI : CarouselItemUi<ShopItemCarouselTile> {
    var cardView: MaterialCardView

    var titleTv: TextView
}
