/*
 * View holder on a map tile UI's container that forwards every MapTileViewUi member to that UI and
 * is also typed as a Picasso Target.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup
import com.squareup.picasso.Target

data class MapTileViewHolder(val mapTileViewUI: MapTileViewUi<ViewGroup>) :
    AbstractTargetViewHolder(mapTileViewUI.container), MapTileViewUi<ViewGroup> by mapTileViewUI, Target
