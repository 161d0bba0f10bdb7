/*
 * Wraps the dynamic stores section UI as a search result holder, passing its container to the base
 * class and delegating that interface to it.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.view.shop.search.sections.stores.DynamicStoresSectionViewUi

class DynamicStoresCarouselViewHolder(
    ui: DynamicStoresSectionViewUi,
) : SearchResultItemViewHolder(ui.container),
    DynamicStoresSectionViewUi by ui
