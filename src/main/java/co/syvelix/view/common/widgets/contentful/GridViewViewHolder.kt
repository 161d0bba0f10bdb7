/*
 * Turns a grid tile UI into a content row holder that exposes the tile's views through delegation.
 */
package co.syvelix.view.common.widgets.contentful

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

class GridViewViewHolder(gridViewUI: GridViewTileUI) : ContentItemViewHolder(gridViewUI.container), GridViewTileUI by gridViewUI {
    /**
     * The value starts already disposed, so it is never null.
     */
    var clicksDisposable: Disposable = Disposables.disposed()
}
