/*
 * Returns the fragment's host activity as the ViewModelStoreOwner, throwing IllegalStateException
 * when the fragment has no activity.
 */
package co.syvelix.view.instore.v2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class ParentActivityViewModelStoreOwner(private val fragment: Fragment) : Function0<ViewModelStoreOwner> {
    override operator fun invoke(): ViewModelStoreOwner = checkNotNull(fragment.activity) { "Parent activity should not be null" }
}
