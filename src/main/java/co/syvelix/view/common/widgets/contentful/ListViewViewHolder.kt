/*
 * Exposes a list tile UI as a content view holder, delegating every tile member.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View

class ListViewViewHolder(listViewUI: ListViewTileUI) :
    ContentItemViewHolder(listViewUI.container),ListViewTileUI by listViewUI {

    /**
     * Starts empty.
     */
    val sharedElements : MutableMap<String,View> = mutableMapOf()
}
