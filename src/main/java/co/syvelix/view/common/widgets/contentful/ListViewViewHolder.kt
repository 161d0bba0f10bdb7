package co.syvelix.view.common.widgets.contentful

import android.view.View

class ListViewViewHolder(listViewUI: ListViewTileUI) :
    ContentItemViewHolder(listViewUI.container),ListViewTileUI by listViewUI {

    /**
     * Typed read-only but backed by a mutable map; starts empty.
     */
    val sharedElements : Map<String,View> = mutableMapOf()
}
