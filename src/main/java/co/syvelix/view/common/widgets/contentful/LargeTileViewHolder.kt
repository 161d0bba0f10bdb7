/*
 * Holds a large tile UI rooted at its card container and delegates every member of the tile
 * interface to that UI.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup

data class LargeTileViewHolder(
    val largeTileViewUi: LargeTileViewUi<ViewGroup>
) : AbstractTargetViewHolder(largeTileViewUi.container), LargeTileViewUi<ViewGroup> by largeTileViewUi
