/*
 * Shows or hides the fixed top search bar from one flag. When the flag is true, it also sets the
 * status bar inset's elevation; otherwise it sets the elevation to zero.
 */
package co.syvelix.view.shop.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.popOut
import org.jetbrains.anko.dimen

private class ExploreTopBarVisibilityAction(
  private val recyclerView: RecyclerView,
  private val fragment: ShopHomeFragment
) : (Boolean) -> Unit {

  override fun invoke(underLockStickyView: Boolean) {
    with(fragment.exploreFixedTopSearchFL) {
      visibility = if (underLockStickyView) View.VISIBLE else View.INVISIBLE
    }

    fragment.statusBarInset.elevation = if (underLockStickyView)
      recyclerView.context.dimen(R.dimen.exploreTopSearchBarElevation).toFloat() else 0f
    if (underLockStickyView) {
      // A new-feature tip is popped out only if it is showing when the bar appears.
      fragment.searchBarView?.newFeatureTipsTV?.takeIf { it.visibility == View.VISIBLE }?.popOut()
    }
  }
}
