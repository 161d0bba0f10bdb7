/*
 * Lists the views an Anko component must build for ExploreListViewFragment: the outer frame, the
 * tile's UI, the status bar inset and the scroll view that drives its elevation.
 */
package co.syvelix.view.shop.home.explore

import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import co.syvelix.view.common.widgets.contentful.ListViewTileUI
import org.jetbrains.anko.AnkoComponent

interface ExploreListViewFragmentUI : AnkoComponent<ExploreListViewFragment> {

    val listViewOuterContainer: FrameLayout

    val listViewUI: ListViewTileUI

    val statusBarInset: View

    val listViewNsv: NestedScrollView
}
