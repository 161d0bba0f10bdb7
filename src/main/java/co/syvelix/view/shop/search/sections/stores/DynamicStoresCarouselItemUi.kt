/*
 * Adds the highlight icon and the card that holds the icon to the search item UI; the stores
 * adapter resizes this card per item type.
 */
package co.syvelix.view.shop.search.sections.stores

import android.widget.ImageView

import co.syvelix.view.shop.search.sections.list.SearchItemUi

import com.google.android.material.card.MaterialCardView

interface DynamicStoresCarouselItemUi : SearchItemUi {
    var itemHighlightIcon: ImageView
    var iconViewHolder: MaterialCardView
}
