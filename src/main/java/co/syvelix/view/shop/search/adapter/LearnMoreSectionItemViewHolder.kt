/*
 * Adapts the learn-more section UI onto the clickable holder base, not the plain one, passing its
 * container up and delegating the UI interface to it.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.view.shop.search.sections.learn.SearchLearnMoreSectionUI

class LearnMoreSectionItemViewHolder(
    ui: SearchLearnMoreSectionUI,
) : SearchResultClickableViewHolder(ui.container),
    SearchLearnMoreSectionUI by ui
