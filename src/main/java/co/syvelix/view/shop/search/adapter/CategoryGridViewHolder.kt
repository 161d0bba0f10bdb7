/*
 * Wraps the category section UI as a search result holder, passing its container up and forwarding
 * that interface's members to it.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.view.shop.search.sections.browse.SearchCategorySectionUI

class CategoryGridViewHolder(
    ui: SearchCategorySectionUI,
) : SearchResultItemViewHolder(ui.container),
    SearchCategorySectionUI by ui
