/*
 * Holder for the results list UI, passing its container up and delegating that interface to it.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.view.shop.search.sections.list.SearchItemsListUI

class SearchListResultsItemViewHolder(
    ui: SearchItemsListUI,
) : SearchResultItemViewHolder(ui.container),
    SearchItemsListUI by ui
