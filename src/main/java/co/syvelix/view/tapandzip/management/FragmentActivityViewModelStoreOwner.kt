package co.syvelix.view.tapandzip.management

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the parent activity of the fragment as the owner of shared view models.
 */
class FragmentActivityViewModelStoreOwner(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        // Throws when the fragment is not attached to an activity.
        return fragment.activity ?: throw IllegalStateException("Parent activity should not be null")
    }
}
