/*
 * Supplies the fragment's host activity as the ViewModelStoreOwner, and throws
 * IllegalStateException when the fragment has no activity.
 */
package co.syvelix.view.shop.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

private class ParentActivityStoreProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {

  override fun invoke() = fragment.activity ?: throw IllegalStateException("Parent activity should not be null")
}
