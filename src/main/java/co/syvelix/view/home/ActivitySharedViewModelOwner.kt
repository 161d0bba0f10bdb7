/*
 * Each call returns the fragment's host activity as the ViewModelStoreOwner, so ViewModels are
 * shared at activity level.
 */
package co.syvelix.view.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class ActivitySharedViewModelOwner(
    private val fragment: Fragment
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        // A fragment not yet attached, or already detached, has no activity and fails here.
        return fragment.activity ?: throw IllegalStateException("Parent activity should not be null")
    }
}
