/*
 * View holder on a medium tile UI's container that forwards every MediumTileViewUi member to the
 * wrapped UI.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup

data class MediumTileViewHolder(val mediumTileViewUi: MediumTileViewUi<ViewGroup>) :
    AbstractTargetViewHolder(mediumTileViewUi.container), MediumTileViewUi<ViewGroup> by mediumTileViewUi
