/*
 * Returns the host activity as the ViewModel store owner. A null activity raises
 * IllegalStateException rather than being returned.
 */
package co.syvelix.view.shop.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

private class ParentActivityStoreProviderAlt(private val fragment: Fragment) : () -> ViewModelStoreOwner {

  override fun invoke() = fragment.activity ?: throw IllegalStateException("Parent activity should not be null")
}
