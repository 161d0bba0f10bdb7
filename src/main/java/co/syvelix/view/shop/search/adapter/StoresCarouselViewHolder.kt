/*
 * Holder for the suggested-stores carousel section.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.view.shop.search.sections.stores.SuggestedStoresSectionViewUI

/**
 * The UI's container becomes itemView, and `by ui` exposes the UI's views, such as titleTV and
 * carouselRV, directly on the holder.
 */
class StoresCarouselViewHolder(ui: SuggestedStoresSectionViewUI) : SearchResultItemViewHolder(ui.container), SuggestedStoresSectionViewUI by ui
